// Stand-in for Minecraft's WorldlyContainerHolder: a block that supplies its own container (only tested with instanceof).
package net.minecraft.world;

public interface WorldlyContainerHolder
{
}
