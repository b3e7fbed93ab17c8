package ralderia.locks.common.steel;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

/**
 * A read-only view of the steel-related tag entries.
 */
public interface SteelTagView
{
    Collection<ResourceLocation> ingots();

    Collection<ResourceLocation> nuggets();

    Collection<ResourceLocation> ores();
}
