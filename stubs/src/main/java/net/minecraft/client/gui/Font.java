// Stand-in for Minecraft's Font: the client's text renderer (nothing is rendered here).
package net.minecraft.client.gui;

public class Font
{
}
