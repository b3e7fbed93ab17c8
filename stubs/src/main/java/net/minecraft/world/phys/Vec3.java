// Stand-in for Minecraft's Vec3.
package net.minecraft.world.phys;

public class Vec3
{
	public final double x;
	public final double y;
	public final double z;

	public Vec3(final double x, final double y, final double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double distanceToSqr(final double x, final double y, final double z)
	{
		double dx = this.x - x, dy = this.y - y, dz = this.z - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distanceToSqr(final Vec3 other)
	{
		return this.distanceToSqr(other.x, other.y, other.z);
	}

	@Override
	public String toString()
	{
		return "(" + this.x + ", " + this.y + ", " + this.z + ")";
	}
}
