// Stand-in for Minecraft's ResourceManager: the files of the loaded data packs by path; a reload makes a new one.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceManager
{
	/** The file at data/<namespace>/<path>, from the last pack that has it. */
	Optional<Resource> getResource(ResourceLocation location);
}
