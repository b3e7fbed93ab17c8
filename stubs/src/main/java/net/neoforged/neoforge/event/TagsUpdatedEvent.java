// Stand-in for NeoForge's TagsUpdatedEvent: posted on the game bus after tags load.
package net.neoforged.neoforge.event;

import net.minecraft.core.RegistryAccess;
import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event
{
	public TagsUpdatedEvent(final RegistryAccess registryAccess, final boolean fromClientPacket, final boolean isIntegratedServerConnection) {}
}
