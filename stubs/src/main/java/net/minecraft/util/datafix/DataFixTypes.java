// Stand-in for Minecraft's DataFixTypes: the mod only passes null, so no kinds are needed.
package net.minecraft.util.datafix;

public enum DataFixTypes
{
}
