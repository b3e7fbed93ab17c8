// Stand-in for Minecraft's DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;

public class DamageSource
{
	private final Holder<DamageType> type;

	public DamageSource(final Holder<DamageType> type)
	{
		this.type = type;
	}

	public DamageType type()
	{
		return this.type.value();
	}
}
