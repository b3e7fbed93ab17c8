// Stand-in for FML's ModFileInfo: a mod file holding one mod.
package net.neoforged.fml.loading.moddiscovery;

import java.util.List;

import net.neoforged.neoforgespi.language.IModInfo;

public class ModFileInfo
{
	private final List<IModInfo> mods;

	public ModFileInfo(final IModInfo mod)
	{
		this.mods = List.of(mod);
	}

	public List<IModInfo> getMods()
	{
		return this.mods;
	}
}
