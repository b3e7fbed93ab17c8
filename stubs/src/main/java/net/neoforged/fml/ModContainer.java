// Stand-in for FML's ModContainer: an installed mod, its bus and its registered configs.
package net.neoforged.fml;

import java.util.*;

import javax.annotation.Nullable;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer
{
	private final IModInfo info;
	@Nullable private final IEventBus bus;
	private final List<ModConfig> configs = new ArrayList<>();

	public ModContainer(final IModInfo info, @Nullable final IEventBus bus)
	{
		this.info = info;
		this.bus = bus;
	}

	public String getModId()
	{
		return this.info.getModId();
	}

	public IModInfo getModInfo()
	{
		return this.info;
	}

	@Nullable public IEventBus getEventBus()
	{
		return this.bus;
	}

	public void registerConfig(final ModConfig.Type type, final ModConfigSpec spec)
	{
		this.configs.add(new ModConfig(type, spec));
	}

	/** The configs registered so far; the host loads them. */
	public List<ModConfig> getConfigs()
	{
		return this.configs;
	}
}
