// Stand-in for NeoForge's RegisterMenuScreensEvent: posted on the mod bus as the client loads, to name each menu type's screen.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.*;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.inventory.*;
import net.neoforged.bus.api.Event;

public class RegisterMenuScreensEvent extends Event
{
	public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(final MenuType<? extends M> menuType, final MenuScreens.ScreenConstructor<M, U> screenConstructor)
	{
		MenuScreens.register(menuType, screenConstructor);
	}
}
