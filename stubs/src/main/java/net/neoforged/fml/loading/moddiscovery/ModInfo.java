// Stand-in for FML's ModInfo: one installed mod's id and version.
package net.neoforged.fml.loading.moddiscovery;

import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.*;

public class ModInfo implements IModInfo
{
	private final String modId;
	private final ArtifactVersion version;

	/**
	 * Only id and version are kept, unlike FML's, which reads a whole mods.toml entry.
	 */
	public ModInfo(final String modId, final String version)
	{
		this.modId = modId;
		this.version = new DefaultArtifactVersion(version);
	}

	@Override
	public String getModId()
	{
		return this.modId;
	}

	@Override
	public ArtifactVersion getVersion()
	{
		return this.version;
	}
}
