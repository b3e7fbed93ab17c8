// Stand-in for Minecraft's DamageType: a data-driven damage kind.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion)
{
}
