// Stand-in for Minecraft's Vec3i: an integer position, compared by value.
package net.minecraft.core;

public class Vec3i
{
	private final int x;
	private final int y;
	private final int z;

	public Vec3i(final int x, final int y, final int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() { return this.x; }
	public int getY() { return this.y; }
	public int getZ() { return this.z; }

	public String toShortString() { return this.x + ", " + this.y + ", " + this.z; }

	@Override
	public boolean equals(final Object o)
	{
		return o instanceof Vec3i v && v.x == this.x && v.y == this.y && v.z == this.z;
	}

	@Override
	public int hashCode() { return (this.y + this.z * 31) * 31 + this.x; }

	@Override
	public String toString() { return getClass().getSimpleName() + "{x=" + this.x + ", y=" + this.y + ", z=" + this.z + "}"; }
}
