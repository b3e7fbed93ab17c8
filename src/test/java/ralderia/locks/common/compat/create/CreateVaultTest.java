/*
 * Integration tests for locks on Create item vaults and for key pairing in the mechanical crafter,
 * run against the server the test host starts. Helpers build a two-block vault and tick so the
 * host forms it, place an iron lock through the mutation service or through a player using the
 * lock item, and set a config value for the duration of one block of code. The tests cover lock
 * bounds spreading to the whole vault, automation refused while locked, wrench and contraption
 * refusal, the vault config switch, crafter pairing with its switch, and the version and
 * mixin-plugin rules.
 */
package ralderia.locks.common.compat.create;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.simibubi.create.Create;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.kinetics.crafter.MechanicalCrafterBlockEntity;
import com.simibubi.create.content.kinetics.crafter.RecipeGridHandler;
import com.simibubi.create.foundation.blockEntity.behaviour.inventory.VersionedInventoryWrapper;
import net.createmod.catnip.data.Pair;
import net.createmod.catnip.math.Pointing;

import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.init.LocksItems;
import ralderia.locks.common.item.KeyItem;
import ralderia.locks.common.key.KeyCredentials;
import ralderia.locks.common.service.LockMutationService;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.Transform;
import ralderia.locks.mixin.compat.create.CreateCompatMixinPlugin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.items.IItemHandler;

class CreateVaultTest
{
	static ServerLevel level()
	{
		return Host.server().overworld();
	}

	/** A vault one block wide and two long along z, formed by the host; returns its controller. */
	static BlockPos vault(final int x)
	{
		// Both vault blocks sit at y 64, at z 0 and z 1; the tick afterwards lets the host form
		// them into one vault whose controller is a.
		BlockPos a = new BlockPos(x, 64, 0);
		level().setBlock(a, Create.ITEM_VAULT.get().defaultBlockState(), 3);
		level().setBlock(a.south(), Create.ITEM_VAULT.get().defaultBlockState(), 3);
		Host.tick();
		return a;
	}

	static Lockable lock(final BlockPos pos) throws Exception
	{
		// Places an iron lock on whatever target covers pos, passing null for the two remaining
		// arguments, and returns the newly created record; failures surface as MutationException.
		return LockMutationService.ensure(level(), pos, LocksItems.IRON_LOCK.get(), null, null).created();
	}

	/** Draws an iron lock from a to b with the lock item: the first message the player gets, or null. */
	static String draw(final BlockPos a, final BlockPos b)
	{
		// A fresh player per call means its message list holds only what this draw produced.
		ServerPlayer p = new ServerPlayer(level().getServer(), level(), "drawer");
		p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LocksItems.IRON_LOCK.get()));
		// The hit vector is the block's corner at integer coordinates with the up face, once for a
		// and once for b.
		for(BlockPos pos : List.of(a, b))
			p.gameMode.useItemOn(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(pos.getX(), pos.getY(), pos.getZ()), Direction.UP, pos, false));
		return p.messages().isEmpty() ? null : p.messages().get(0);
	}

	static <T> void with(final ModConfigSpec.ConfigValue<T> value, final T v, final Executable run) throws Throwable
	{
		// The old value is restored in finally, so an assertion failure inside run does not leave
		// the changed config for later tests.
		T old = value.get();
		Host.setConfig(value, v);
		try
		{
			run.execute();
		}
		finally
		{
			Host.setConfig(value, old);
		}
	}

	@Test
	void ensureLocksTheWholeVault() throws Throwable
	{
		BlockPos a = vault(3000);
		// Even with the volume limit at 1, a lock aimed at the second block covers both vault
		// blocks, so the vault is taken whole and is not cut down by the volume setting.
		with(LocksServerConfig.MAX_LOCKABLE_VOLUME, 1, () ->
		{
			Lockable lkb = lock(a.south());
			assertEquals(new Cuboid6i(a, a.south()), lkb.bb);
			assertEquals(Transform.fromDirection(Direction.NORTH, Direction.NORTH), lkb.tr);
		});
		BlockPos c = vault(3003);
		// Removing the second block after the vault formed makes placement fail with a
		// could-not-be-resolved message, while resolveTarget still reports the two-block bounds.
		level().setBlock(c.south(), Blocks.AIR.defaultBlockState(), 3);
		Exception e = assertThrows(LockMutationService.MutationException.class, () -> lock(c));
		assertTrue(e.getMessage().contains("could not be resolved"), e.getMessage());
		assertEquals(new Cuboid6i(c, c.south()), LockMutationService.resolveTarget(level(), c).bounds());
	}

	@Test
	void lockedVaultRefusesAutomation() throws Exception
	{
		BlockPos a = vault(3006);
		// The handler is taken at the second block and the lock is placed at the controller, so
		// the check shows the lock guards the whole vault's storage.
		IItemHandler items = level().getCapability(Capabilities.ItemHandler.BLOCK, a.south(), null);
		// Unlocked, one stone goes in with nothing left over.
		assertTrue(items.insertItem(0, new ItemStack(Items.STONE), false).isEmpty());
		List<Lockable> lkb = List.of(lock(a));
		// Locked, the insert hands back the whole one-item stack and extraction from slot 0 yields
		// nothing.
		assertEquals(1, items.insertItem(1, new ItemStack(Items.STONE), false).getCount());
		assertTrue(items.extractItem(0, 1, false).isEmpty());
		LockMutationService.unlock(level(), lkb, null);
		// After unlocking, the stone stored before the lock can be taken out again.
		assertEquals(Items.STONE, items.extractItem(0, 1, false).getItem());
	}

	@Test
	void lockedVaultIsNotRebuiltOrMoved() throws Exception
	{
		BlockPos a = vault(3009);
		lock(a);
		// A context with no player and an empty stack is enough, since the wrench mixin reads only
		// the level and clicked position.
		UseOnContext wrench = new UseOnContext(level(), null, InteractionHand.MAIN_HAND, ItemStack.EMPTY, new BlockHitResult(new Vec3(a.getX(), a.getY(), a.getZ()), Direction.UP, a, false));
		assertEquals(InteractionResult.FAIL, Create.ITEM_VAULT.get().onWrenched(level().getBlockState(a), wrench));
		// A vault block placed at z 2 stays its own one-block volume after the tick, so the locked
		// vault does not grow onto it.
		level().setBlock(a.offset(0, 0, 2), Create.ITEM_VAULT.get().defaultBlockState(), 3);
		Host.tick();
		assertEquals(new Cuboid6i(a, a.south()), CreateVaultLocks.sharedVolume(level(), a));
		assertEquals(new Cuboid6i(a.offset(0, 0, 2), a.offset(0, 0, 2)), CreateVaultLocks.sharedVolume(level(), a.offset(0, 0, 2)));
		// Contraption movement is refused for the locked vault and still allowed for the unlocked
		// block at z 2.
		assertFalse(new Contraption().movementAllowed(level().getBlockState(a), level(), a));
		assertTrue(new Contraption().movementAllowed(level().getBlockState(a.offset(0, 0, 2)), level(), a.offset(0, 0, 2)));
	}

	@Test
	void vaultSwitchOffRefusesNewLocks() throws Throwable
	{
		BlockPos a = vault(3012);
		with(LocksServerConfig.CREATE_ENABLE_VAULTS, false, () ->
		{
			// With vaults switched off, the service refuses with a message mentioning disabled,
			// and a player drawing on the vault gets the config message first.
			assertTrue(assertThrows(LockMutationService.MutationException.class, () -> lock(a)).getMessage().contains("disabled"));
			assertEquals("locks on item vaults are disabled in the server config", draw(a.south(), a.south()));
		});
	}

	/** Crafts a key with a lock to its right in a mechanical crafter: the grid afterwards, by cell. */
	@SuppressWarnings("unchecked")
	static Map<Pair<Integer, Integer>, ItemStack> craft(final int x) throws ReflectiveOperationException
	{
		BlockPos pos = new BlockPos(x, 64, 0);
		level().setBlock(pos, Create.MECHANICAL_CRAFTER.get().defaultBlockState(), 3);
		MechanicalCrafterBlockEntity crafter = (MechanicalCrafterBlockEntity)level().getBlockEntity(pos);
		// The key starts at cell (0, 0); merging the lock onto it from the left direction puts the
		// lock at (1, 0).
		crafter.groupedItems = new RecipeGridHandler.GroupedItems(new ItemStack(LocksItems.KEY.get()));
		new RecipeGridHandler.GroupedItems(new ItemStack(LocksItems.IRON_LOCK.get())).mergeOnto(crafter.groupedItems, Pointing.LEFT);
		// One tick runs the crafter, whose redirected recipe call pairs the key and returns the
		// lock as a remainder.
		crafter.tick();
		// The grid map is private in Create, so it is read by reflection.
		Field grid = RecipeGridHandler.GroupedItems.class.getDeclaredField("grid");
		grid.setAccessible(true);
		return (Map<Pair<Integer, Integer>, ItemStack>) grid.get(crafter.groupedItems);
	}

	@Test
	void crafterPairsKeys() throws Throwable
	{
		Map<Pair<Integer, Integer>, ItemStack> out = craft(3015);
		ItemStack key = out.get(Pair.of(0, 0)), lock = out.get(Pair.of(1, 0));
		// Two cells remain: the paired key at (0, 0) and the returned lock at (1, 0), and both
		// read back the same credential.
		assertEquals(2, out.size());
		assertInstanceOf(KeyItem.class, key.getItem());
		assertEquals(KeyCredentials.read(lock).credential(), KeyCredentials.read(key).credential());
		// With crafter pairing switched off the same setup leaves an empty grid.
		with(LocksServerConfig.CREATE_CRAFTER_PAIRING, false, () -> assertTrue(craft(3016).isEmpty()));
	}

	@Test
	void rules()
	{
		// Only the 6.0 family is recognised here: 6.0.6 gives V6_0, while 6.1.0, 5.1.0 and null
		// give null.
		assertEquals(CreateCompat.Family.V6_0, CreateCompat.family("6.0.6"));
		assertNull(CreateCompat.family("6.1.0"));
		assertNull(CreateCompat.family("5.1.0"));
		assertNull(CreateCompat.family(null));
		assertTrue(CreateCompat.vaultsSupported());
		CreateCompatMixinPlugin plugin = new CreateCompatMixinPlugin();
		String hook = CreateCompat.VAULT_ENTITY_HOOK;
		// The plugin applies the vault hook to Whole only; each of the other three stubs lacks one
		// thing Whole has.
		assertTrue(plugin.shouldApplyMixin(Whole.class.getName(), hook));
		assertFalse(plugin.shouldApplyMixin(NoMethod.class.getName(), hook));
		assertFalse(plugin.shouldApplyMixin(NoField.class.getName(), hook));
		assertFalse(plugin.shouldApplyMixin(NoCall.class.getName(), hook));
	}

	/**
	 * Stub with the four fields and an initCapability method that constructs a
	 * VersionedInventoryWrapper.
	 */
	static class Whole
	{
		Object itemCapability, controller, radius, length;

		void initCapability()
		{
			// The construction is there so the plugin can find the call in the class; the test
			// never runs this method.
			new VersionedInventoryWrapper(null);
		}
	}

	/**
	 * Has all four fields but no initCapability method.
	 */
	static class NoMethod
	{
		Object itemCapability, controller, radius, length;
	}

	/**
	 * Lacks the length field.
	 */
	static class NoField
	{
		Object itemCapability, controller, radius;

		void initCapability()
		{
			new VersionedInventoryWrapper(null);
		}
	}

	/**
	 * Has initCapability, but it constructs no wrapper.
	 */
	static class NoCall
	{
		Object itemCapability, controller, radius, length;

		void initCapability() {}
	}
}
