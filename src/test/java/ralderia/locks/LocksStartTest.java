/*
 * Smoke test that gets the server from the test host and checks several start-up results: the iron
 * lock item is registered under the mod's own id, at least one chest menu method carries the
 * merged-mixin marker, the overworld exists, and the inspect command reports no door adapter for
 * the block at 0 64 0.
 */
package ralderia.locks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

import ralderia.locks.common.init.LocksItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.inventory.ChestMenu;
import net.neoforged.fml.loading.Host;

class LocksStartTest
{
	@Test
	void modStartsThroughTheHost()
	{
		MinecraftServer server = Host.server();
		assertEquals(Locks.id("iron_lock"), BuiltInRegistries.ITEM.getKey(LocksItems.IRON_LOCK.get()));
		// A declared method carrying the merged-mixin annotation shows the mixin transformer ran
		// on the chest menu class.
		assertTrue(Arrays.stream(ChestMenu.class.getDeclaredMethods()).anyMatch(method -> method.isAnnotationPresent(MixinMerged.class)));
		assertTrue(server.overworld() != null);
		List<String> out = Host.command("/locks inspect door 0 64 0");
		assertTrue(out.get(0).contains("No door adapter handles this block"), out::toString);
	}
}
