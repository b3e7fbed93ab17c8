// Stand-in for FML's LoadingModList: the mods found before loading, from the mods.toml files on the
// class path and the host's mod list setting (locks.host.mods = id@version,...).
package net.neoforged.fml.loading;

import java.net.URL;
import java.util.*;

import javax.annotation.Nullable;

import net.neoforged.fml.loading.moddiscovery.*;

public class LoadingModList
{
	private static LoadingModList instance;

	private final Map<String, ModFileInfo> files = new LinkedHashMap<>();

	/**
	 * Unlike FML's discovery, this always adds minecraft and neoforge at fixed versions; a
	 * repeated id later replaces the earlier entry in place.
	 */
	private LoadingModList()
	{
		add("minecraft", "1.21.1");
		add("neoforge", "21.1.1");
		for(URL toml : HostClassLoader.modsTomls(LoadingModList.class.getClassLoader()))
			for(Map<String, String> table : HostClassLoader.tomlTables(toml))
				if("mods".equals(table.get("[]")))
					add(table.get("modId"), table.get("version"));
		for(String mod : System.getProperty("locks.host.mods", "").split(","))
			if(!mod.isBlank())
				add(mod.substring(0, mod.indexOf('@')).trim(), mod.substring(mod.indexOf('@') + 1).trim());
	}

	private void add(final String modId, final String version)
	{
		this.files.put(modId, new ModFileInfo(new ModInfo(modId, version)));
	}

	public static synchronized LoadingModList get()
	{
		if(instance == null)
			instance = new LoadingModList();
		return instance;
	}

	@Nullable public ModFileInfo getModFileById(final String modId)
	{
		return this.files.get(modId);
	}

	public Map<String, ModFileInfo> getModFiles()
	{
		return this.files;
	}
}
