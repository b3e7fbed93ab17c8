/*
 * Mixin generates both method bodies. locks$getFirst reads container1 and locks$getSecond reads
 * container2, the two halves of a CompoundContainer.
 */
package ralderia.locks.mixin;

import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a double chest's two member containers.
 */
@Mixin(CompoundContainer.class)
public interface CompoundContainerAccessor {
	@Accessor("container1") Container locks$getFirst();
	@Accessor("container2") Container locks$getSecond();
}
