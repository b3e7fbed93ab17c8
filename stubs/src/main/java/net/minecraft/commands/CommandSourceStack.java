// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and with which permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack
{
	private final CommandSource source;
	private final Vec3 position;
	private final ServerLevel level;
	private final int permissionLevel;
	@Nullable
	private final Entity entity;
	private final MinecraftServer server;

	public CommandSourceStack(final CommandSource source, final Vec3 position, final ServerLevel level, final int permissionLevel, @Nullable final Entity entity, final MinecraftServer server)
	{
		this.source = source;
		this.position = position;
		this.level = level;
		this.permissionLevel = permissionLevel;
		this.entity = entity;
		this.server = server;
	}

	public void sendSuccess(final Supplier<Component> message, final boolean broadcastToOps)
	{
		// The broadcastToOps flag is ignored and the message always goes to the source;
		// Minecraft's checks that the source accepts feedback and may tell operators.
		this.source.sendSystemMessage(message.get());
	}

	public void sendFailure(final Component message)
	{
		this.source.sendSystemMessage(message);
	}

	public ServerLevel getLevel() { return this.level; }
	public MinecraftServer getServer() { return this.server; }
	public Vec3 getPosition() { return this.position; }
	public boolean hasPermission(final int level) { return this.permissionLevel >= level; }

	@Nullable
	public Entity getEntity() { return this.entity; }

	@Nullable
	public ServerPlayer getPlayer() { return this.entity instanceof ServerPlayer player ? player : null; }
}
