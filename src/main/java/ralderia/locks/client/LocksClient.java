/*
 * Registers a screen for each of the mod's two menu types on the client's mod bus, so a key ring
 * menu opens KeyRingScreen and a lock picking menu opens LockPickingScreen.
 */
package ralderia.locks.client;

import ralderia.locks.common.init.LocksMenuTypes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** The client's side of the mod: the screens of its menus. */
@EventBusSubscriber(modid = "locks", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LocksClient
{
	private LocksClient() {}

	@SubscribeEvent
	public static void onRegisterScreens(final RegisterMenuScreensEvent event)
	{
		event.register(LocksMenuTypes.KEY_RING.get(), KeyRingScreen::new);
		event.register(LocksMenuTypes.LOCK_PICKING.get(), LockPickingScreen::new);
	}
}
