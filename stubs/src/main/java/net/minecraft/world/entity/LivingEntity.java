// Stand-in for Minecraft's LivingEntity: health that damage takes away.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity
{
	private float health = 20.0F;

	protected LivingEntity(final Level level)
	{
		super(level);
	}

	public float getHealth()
	{
		return this.health;
	}

	@Override
	public boolean hurt(final DamageSource source, final float amount)
	{
		// Unlike Minecraft, there is no armor, immunity or death here; health just drops.
		if(amount <= 0)
			return false;
		this.health = Math.max(0.0F, this.health - amount);
		return true;
	}
}
