// Stand-in for Minecraft's Entity: a level, a position, a UUID and NeoForge data attachments.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.*;

public abstract class Entity implements IAttachmentHolder
{
	private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
	private Level level;
	private double x;
	private double y;
	private double z;
	protected UUID uuid = UUID.randomUUID();
	private boolean removed;

	protected Entity(final Level level)
	{
		this.level = level;
	}

	@Override
	public Map<AttachmentType<?>, Object> getAttachmentMap()
	{
		return this.attachments;
	}

	public Level level()
	{
		return this.level;
	}

	public void setLevel(final Level level)
	{
		this.level = level;
	}

	public UUID getUUID()
	{
		return this.uuid;
	}

	public void setPos(final double x, final double y, final double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX()
	{
		return this.x;
	}

	public double getY()
	{
		return this.y;
	}

	public double getZ()
	{
		return this.z;
	}

	public Vec3 position()
	{
		return new Vec3(this.x, this.y, this.z);
	}

	public BlockPos blockPosition()
	{
		return BlockPos.containing(this.x, this.y, this.z);
	}

	public double distanceToSqr(final double x, final double y, final double z)
	{
		return this.position().distanceToSqr(x, y, z);
	}

	public double distanceToSqr(final Vec3 pos)
	{
		return this.position().distanceToSqr(pos);
	}

	/**
	 * Minecraft builds the name from the custom name or the entity type, but this stub uses the
	 * class's simple name.
	 */
	public Component getName()
	{
		return Component.literal(this.getClass().getSimpleName());
	}

	public boolean isSpectator()
	{
		return false;
	}

	public boolean hurt(final DamageSource source, final float amount)
	{
		return false;
	}

	public void sendSystemMessage(final Component message) {}

	public void discard()
	{
		this.removed = true;
	}

	public boolean isRemoved()
	{
		return this.removed;
	}
}
