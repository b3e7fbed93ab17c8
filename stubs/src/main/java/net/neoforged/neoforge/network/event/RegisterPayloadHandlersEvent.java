// Stand-in for NeoForge's RegisterPayloadHandlersEvent: posted on the mod bus while the host starts.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event
{
	public PayloadRegistrar registrar(final String version)
	{
		return new PayloadRegistrar();
	}
}
