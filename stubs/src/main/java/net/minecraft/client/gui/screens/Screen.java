// Stand-in for Minecraft's Screen: a client screen with its widgets, sized by init.
package net.minecraft.client.gui.screens;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen
{
	protected final Component title;
	private final List<GuiEventListener> children = new ArrayList<>();
	@Nullable
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;

	protected Screen(final Component title)
	{
		this.title = title;
	}

	/** Sizes the screen and builds its widgets anew. */
	public final void init(final Minecraft minecraft, final int width, final int height)
	{
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		this.children.clear();
		this.init();
	}

	protected void init() {}

	/**
	 * Nothing is drawn here; Minecraft's Screen renders its background and each renderable widget.
	 */
	public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {}

	protected <T extends GuiEventListener> T addRenderableWidget(final T widget)
	{
		this.children.add(widget);
		return widget;
	}

	public List<? extends GuiEventListener> children()
	{
		return this.children;
	}
}
