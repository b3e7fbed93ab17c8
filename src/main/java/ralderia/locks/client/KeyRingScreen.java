package ralderia.locks.client;

import ralderia.locks.common.container.KeyRingContainer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** The key ring's screen: the ring's rows of slots above the player's inventory, on vanilla's generic container texture. */
@OnlyIn(Dist.CLIENT)
public class KeyRingScreen extends AbstractContainerScreen<KeyRingContainer>
{
	private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

	private final int rows;

	public KeyRingScreen(final KeyRingContainer menu, final Inventory inv, final Component title)
	{
		super(menu, inv, title);
		// The player's 36 slots follow the ring's rows of nine.
		this.rows = (menu.slots.size() - 36) / 9;
		this.imageHeight = 114 + this.rows * 18;
		this.inventoryLabelY = this.imageHeight - 94;
	}

	@Override
	protected void renderBg(final GuiGraphics graphics, final float partialTick, final int mouseX, final int mouseY)
	{
		// The texture's top as far as the ring's rows reach, then its bottom with the player's inventory.
		graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.rows * 18 + 17);
		graphics.blit(TEXTURE, this.leftPos, this.topPos + this.rows * 18 + 17, 0, 126, this.imageWidth, 96);
	}
}
