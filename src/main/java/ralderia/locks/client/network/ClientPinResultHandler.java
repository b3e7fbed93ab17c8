package ralderia.locks.client.network;

import ralderia.locks.common.container.LockPickingContainer;
import ralderia.locks.common.network.toclient.TryPinResultPacket;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 把服务器回传的拨针结果交给当前打开的撬锁界面；界面已关闭或不是同一个容器就忽略。
 */
@OnlyIn(Dist.CLIENT)
public final class ClientPinResultHandler
{
	private ClientPinResultHandler() {}

	public static void handle(TryPinResultPacket pkt)
	{
		// Results for a container other than the one currently open are dropped, so a late packet
		// cannot drive a newer picking screen.
		Minecraft mc = Minecraft.getInstance();
		// Until the player exists there is nowhere to deliver the result, so the packet is ignored.
		if(mc.player == null)
			return;
		if(mc.player.containerMenu instanceof LockPickingContainer lpc && lpc.containerId == pkt.containerId)
			lpc.handlePin(pkt.sequence, pkt.pin, pkt.progress, pkt.correct, pkt.reset, pkt.terminal);
	}
}
