// Stand-in for Minecraft's LevelAccessor: only what the mod calls (nothing but the type).
package net.minecraft.world.level;

public interface LevelAccessor
{
}
