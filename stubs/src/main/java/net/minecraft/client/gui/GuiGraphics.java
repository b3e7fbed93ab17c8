// Stand-in for Minecraft's GuiGraphics: nothing is drawn; the text and the texture rectangles that would be are kept.
package net.minecraft.client.gui;

import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics
{
	private final List<String> strings = new ArrayList<>();
	private final List<int[]> blits = new ArrayList<>();

	/** Draws the width × height part of the texture at u, v to x, y. */
	public void blit(final ResourceLocation texture, final int x, final int y, final int u, final int v, final int width, final int height)
	{
		this.blits.add(new int[] { x, y, width, height });
	}

	public int drawString(final Font font, final Component text, final int x, final int y, final int color, final boolean dropShadow)
	{
		this.strings.add(text.getString());
		return x;
	}

	/** Stand-in: the text drawn so far. */
	public List<String> strings()
	{
		return this.strings;
	}

	/** Stand-in: the texture rectangles drawn so far, as x, y, width and height. */
	public List<int[]> blits()
	{
		return this.blits;
	}
}
