// Stand-in for Minecraft's AbstractContainerScreen: a menu's screen, centred, drawn as its background, then its labels.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T>
{
	protected int imageWidth = 176;
	protected int imageHeight = 166;
	protected int titleLabelX = 8;
	protected int titleLabelY = 6;
	protected int inventoryLabelY = this.imageHeight - 94;
	protected final T menu;
	protected int leftPos;
	protected int topPos;

	protected AbstractContainerScreen(final T menu, final Inventory inventory, final Component title)
	{
		super(title);
		this.menu = menu;
	}

	@Override
	protected void init()
	{
		this.leftPos = (this.width - this.imageWidth) / 2;
		this.topPos = (this.height - this.imageHeight) / 2;
	}

	@Override
	public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick)
	{
		// Minecraft's render also draws the slots, their items and tooltips.
		this.renderBg(graphics, partialTick, mouseX, mouseY);
		this.renderLabels(graphics, mouseX, mouseY);
	}

	protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

	protected void renderLabels(final GuiGraphics graphics, final int mouseX, final int mouseY)
	{
		// Only the title is drawn; Minecraft's renderLabels also draws the player inventory's
		// label at inventoryLabelY.
		graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
	}

	@Override
	public T getMenu()
	{
		return this.menu;
	}
}
