// Stand-in for FML's ModConfig: a registered config spec of one mod.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig
{
	private final Type type;
	private final ModConfigSpec spec;
	private final ModContainer container;

	public ModConfig(final Type type, final ModConfigSpec spec, final ModContainer container)
	{
		this.type = type;
		this.spec = spec;
		this.container = container;
	}

	public Type getType()
	{
		return this.type;
	}

	public ModConfigSpec getSpec()
	{
		return this.spec;
	}

	public String getModId()
	{
		return this.container.getModId();
	}

	public enum Type
	{
		COMMON, CLIENT, SERVER, STARTUP
	}
}
