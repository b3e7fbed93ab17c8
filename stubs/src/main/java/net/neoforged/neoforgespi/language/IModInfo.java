// Stand-in for NeoForge's IModInfo: only what the mod calls.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo
{
	String getModId();

	ArtifactVersion getVersion();
}
