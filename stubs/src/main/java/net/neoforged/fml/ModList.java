// Stand-in for FML's ModList: the constructed mods; null until the host has built it.
package net.neoforged.fml;

import java.util.*;

public class ModList
{
	private static ModList instance;

	private final Map<String, ModContainer> mods = new LinkedHashMap<>();

	private ModList(final List<ModContainer> mods)
	{
		for(ModContainer mod : mods)
			this.mods.put(mod.getModId(), mod);
	}

	public static ModList get()
	{
		return instance;
	}

	public static ModList of(final List<ModContainer> mods)
	{
		return instance = new ModList(mods);
	}

	public boolean isLoaded(final String modId)
	{
		return this.mods.containsKey(modId);
	}

	public Optional<? extends ModContainer> getModContainerById(final String modId)
	{
		return Optional.ofNullable(this.mods.get(modId));
	}

	/**
	 * Returns a copy of the containers, whereas FML's getMods gives the mods' infos.
	 */
	public List<ModContainer> getMods()
	{
		return List.copyOf(this.mods.values());
	}
}
