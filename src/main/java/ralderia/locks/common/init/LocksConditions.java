/*
 * Registers the codec for NativeSteelCondition as a NeoForge condition type, so data files can use
 * it as a loading condition; register must be called with the mod bus for the entry to exist.
 */
package ralderia.locks.common.init;

import com.mojang.serialization.MapCodec;

import ralderia.locks.common.steel.NativeSteelCondition;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class LocksConditions
{
	public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
			DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "locks");

	public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<NativeSteelCondition>> STEEL =
			CONDITIONS.register(NativeSteelCondition.NAME.getPath(), () -> NativeSteelCondition.CODEC);

	private LocksConditions() {}

	public static void register(final IEventBus modBus)
	{
		CONDITIONS.register(modBus);
	}
}
