/*
 * Registers the codec of LocksLootModifier as a global loot modifier type with the id "inject"
 * under the "locks" namespace, so loot modifier data files can name that type; register must be
 * called with the mod event bus for it to take effect.
 */
package ralderia.locks.common.init;

import com.mojang.serialization.MapCodec;

import ralderia.locks.common.loot.LocksLootModifier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class LocksLootModifiers
{
	public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
			DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "locks");

	public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<LocksLootModifier>> INJECT =
			LOOT_MODIFIERS.register("inject", () -> LocksLootModifier.CODEC);

	private LocksLootModifiers() {}

	public static void register(final IEventBus modBus)
	{
		LOOT_MODIFIERS.register(modBus);
	}
}
