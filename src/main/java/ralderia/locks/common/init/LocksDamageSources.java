/*
 * Builds damage sources for the shock damage type, looking it up by key in the level's registry
 * each time shock is called.
 */
package ralderia.locks.common.init;

import ralderia.locks.Locks;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

public final class LocksDamageSources
{
	public static final ResourceKey<DamageType> SHOCK = ResourceKey.create(Registries.DAMAGE_TYPE, Locks.id("shock"));

	private LocksDamageSources() {}

	public static DamageSource shock(final Level level)
	{
		// Both lookups throw if the level's damage type registry has no entry for SHOCK, so that
		// type must be defined in data.
		return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(SHOCK));
	}
}
