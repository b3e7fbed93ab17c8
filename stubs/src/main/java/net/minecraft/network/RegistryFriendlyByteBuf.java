// Stand-in for Minecraft's RegistryFriendlyByteBuf: a buffer that carries the game's registries.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf
{
	private final RegistryAccess registryAccess;

	public RegistryFriendlyByteBuf(final ByteBuf source, final RegistryAccess registryAccess)
	{
		super(source);
		this.registryAccess = registryAccess;
	}

	public RegistryAccess registryAccess() { return this.registryAccess; }
}
