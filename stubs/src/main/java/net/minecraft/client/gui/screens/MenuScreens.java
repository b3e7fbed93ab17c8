// Stand-in for Minecraft's MenuScreens: the screen constructor of each menu type, as the client registered them.
package net.minecraft.client.gui.screens;

import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.*;

public class MenuScreens
{
	private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

	/** Stand-in: NeoForge's RegisterMenuScreensEvent puts each constructor here. */
	public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(final MenuType<? extends M> type, final ScreenConstructor<M, U> factory)
	{
		// A second registration for one type replaces the first here, while Minecraft's register
		// throws on a duplicate.
		SCREENS.put(type, factory);
	}

	@SuppressWarnings("unchecked")
	public static <T extends AbstractContainerMenu> Optional<ScreenConstructor<T, ?>> getScreenFactory(final MenuType<T> type, final Minecraft minecraft, final int windowId, final Component title)
	{
		return Optional.ofNullable((ScreenConstructor<T, ?>) SCREENS.get(type));
	}

	public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>>
	{
		U create(T menu, Inventory inventory, Component title);
	}
}
