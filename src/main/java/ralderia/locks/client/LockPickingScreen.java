package ralderia.locks.client;

import ralderia.locks.common.container.LockPickingContainer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The lock picking screen: a button per pin, the pins set so far and whether the last pin tried was right, as the
 * server's answers leave them in the menu.
 */
@OnlyIn(Dist.CLIENT)
public class LockPickingScreen extends AbstractContainerScreen<LockPickingContainer>
{
	private static final int TEXT = 0xFFFFFF;

	/** Whether a pin was tried here, so that the last answer is worth showing. */
	private boolean tried;

	public LockPickingScreen(final LockPickingContainer menu, final Inventory inv, final Component title)
	{
		super(menu, inv, title);
	}

	@Override
	protected void init()
	{
		super.init();
		int left = this.leftPos + (this.imageWidth - this.menu.pins * 24 + 4) / 2;
		for(int i = 0; i < this.menu.pins; i++)
		{
			int pin = i;
			this.addRenderableWidget(Button.builder(Component.literal(String.valueOf(i + 1)), button -> this.tryPin(pin))
				.bounds(left + i * 24, this.topPos + 40, 20, 20).build());
		}
	}

	/** Sends pin {@code pin} as the menu's button, as vanilla screens send theirs. */
	private void tryPin(final int pin)
	{
		this.tried = true;
		this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, pin);
	}

	@Override
	protected void renderBg(final GuiGraphics graphics, final float partialTick, final int mouseX, final int mouseY) {}

	@Override
	protected void renderLabels(final GuiGraphics graphics, final int mouseX, final int mouseY)
	{
		graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, TEXT, false);
		graphics.drawString(this.font, Component.translatable("locks.container.lock_picking.progress", this.menu.progress(), this.menu.pins), this.titleLabelX, 20, TEXT, false);
		if(this.tried)
			graphics.drawString(this.font, Component.translatable(this.menu.lastCorrect() ? "locks.container.lock_picking.right" : "locks.container.lock_picking.wrong"), this.titleLabelX, 66, TEXT, false);
	}
}
