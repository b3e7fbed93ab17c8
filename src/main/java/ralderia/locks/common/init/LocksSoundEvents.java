/*
 * Registers the three lock sound events. Each is a variable-range event, so how far it is heard
 * follows the volume it is played at; play sites in this mod pass volume 1.
 */
package ralderia.locks.common.init;

import ralderia.locks.Locks;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Lock sounds; assets/locks/sounds.json says what each one plays. */
public final class LocksSoundEvents
{
	public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, "locks");

	public static final DeferredHolder<SoundEvent, SoundEvent> LOCK_CLOSE = register("lock.close");
	public static final DeferredHolder<SoundEvent, SoundEvent> LOCK_OPEN = register("lock.open");
	public static final DeferredHolder<SoundEvent, SoundEvent> LOCK_RATTLE = register("lock.rattle");

	private LocksSoundEvents() {}

	/**
	 * Uses one name for both the registry entry and the event's own location; for example,
	 * "lock.open" becomes Locks.id("lock.open") in both.
	 */
	private static DeferredHolder<SoundEvent, SoundEvent> register(final String name)
	{
		return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(Locks.id(name)));
	}

	public static void register(final IEventBus modBus)
	{
		SOUND_EVENTS.register(modBus);
	}
}
