// Stand-in for Lootr's mod class: registers its chest in the lootr namespace.
package lootr;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.*;

@Mod("lootr")
public final class Lootr
{
	private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "lootr");

	/**
	 * Lootr's real chest is its own ChestBlock subclass, not a vanilla ChestBlock.
	 */
	public static final DeferredHolder<Block, ChestBlock> CHEST = BLOCKS.register("lootr_chest", () -> new ChestBlock(BlockBehaviour.Properties.of()));

	public Lootr(final IEventBus modBus, final ModContainer container)
	{
		BLOCKS.register(modBus);
	}
}
