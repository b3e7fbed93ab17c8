// Stand-in for NeoForge's RegisterCapabilitiesEvent: posted on the mod bus while the host starts.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event
{
	public <T, C> void registerBlock(final BlockCapability<T, C> capability, final IBlockCapabilityProvider<T, C> provider, final Block... blocks)
	{
		for(Block block : blocks)
			capability.register(provider, block);
	}
}
