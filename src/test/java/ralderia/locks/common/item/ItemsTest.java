/*
 * Integration tests that run the lock items against the host's live overworld and server. They
 * cover drawing a lock over a cuboid and the key credentials and tooltips. They also cover the key
 * pairing recipe, keys toggling a locked door, and the key ring menu with its client screen. The
 * rest check migration of old saved stacks, picking a lock through the screen's buttons, and steel
 * recipes following the config. The helpers make a server player holding an item, right-click a
 * block with it, and read back the last sound the level recorded. For screen checks, a client
 * player is wired to that server player and a registered screen is opened and rendered. Tests that
 * change config or the global client player restore them in finally, so later tests see the
 * defaults.
 */
package ralderia.locks.common.item;

import static org.junit.jupiter.api.Assertions.*;
import static ralderia.locks.common.init.LocksDataComponents.*;
import static ralderia.locks.common.init.LocksItems.*;
import static ralderia.locks.common.init.LocksSoundEvents.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import io.netty.buffer.Unpooled;
import ralderia.locks.Locks;
import ralderia.locks.common.compat.door.DoorLockService;
import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.container.KeyRingContainer;
import ralderia.locks.common.container.LockPickingContainer;
import ralderia.locks.common.init.LocksAttachments;
import ralderia.locks.common.key.Credential;
import ralderia.locks.common.key.KeyCredentials;
import ralderia.locks.common.service.LockMutationService;
import ralderia.locks.common.steel.SteelMaterialMode;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.Lockable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;

class ItemsTest
{
	/**
	 * One shared level for every test in the class, so blocks and locks placed by one test stay
	 * for the others. Each test works at its own x coordinate.
	 */
	private static final ServerLevel L = Host.server().overworld();
	private static final InteractionHand H = InteractionHand.MAIN_HAND;

	private static ServerPlayer player(final Item held)
	{
		// A fresh player per call, holding a single stack of held in the main hand.
		ServerPlayer p = new ServerPlayer(L.getServer(), L, "items");
		p.setItemInHand(H, new ItemStack(held));
		return p;
	}

	private static void use(final ServerPlayer p, final BlockPos pos)
	{
		// Sends the held item through the server game mode's use-on-block path, hitting the top
		// face at the block's corner, as a right-click on pos would.
		p.gameMode.useItemOn(p, L, p.getMainHandItem(), H, new BlockHitResult(new Vec3(pos.getX(), pos.getY(), pos.getZ()), Direction.UP, pos, false));
	}

	private static SoundEvent lastSound()
	{
		// The level keeps a list of played sounds, and the last element comes from the latest
		// action. It throws if nothing has played yet.
		return L.sounds().get(L.sounds().size() - 1);
	}

	/** Draws an iron lock from a to b. */
	private static Lockable lock(final BlockPos a, final BlockPos b)
	{
		// The first use stores a as the selected corner, and the second use places the lock over
		// the cuboid a to b, as drawsLock checks.
		ServerPlayer p = player(IRON_LOCK.get());
		use(p, a);
		use(p, b);
		return DoorLockService.locksAt(L, a).get(0);
	}

	private static List<String> tip(final ItemStack stack)
	{
		List<Component> out = new ArrayList<>();
		// Builds the tooltip with an empty context and the normal flag, then turns each line into
		// its plain string.
		stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, out, TooltipFlag.NORMAL);
		return out.stream().map(Component::getString).toList();
	}

	/** The client's player, connected as p. */
	private static LocalPlayer client(final ServerPlayer p)
	{
		// The client player always reports itself as not creative.
		LocalPlayer c = new LocalPlayer(L, "client")
		{
			@Override
			public boolean isCreative()
			{
				return false;
			}
		};
		// Sets the global client player and routes the client game mode to p. This lets client
		// menu actions reach p's server menu, as picksLock relies on. Callers reset the player to
		// null in finally.
		Minecraft.getInstance().player = c;
		Minecraft.getInstance().gameMode = new MultiPlayerGameMode(p);
		return c;
	}

	/** The screen that the client registered for the client menu's type, opened on that menu. */
	@SuppressWarnings("unchecked")
	private static <M extends AbstractContainerMenu> Screen screen(final M menu)
	{
		Minecraft mc = Minecraft.getInstance();
		// getType has a wildcard type, so the cast is needed to match the screen factory's type.
		// orElseThrow fails the test if no screen is registered for this menu type.
		MenuType<M> type = (MenuType<M>) menu.getType();
		Screen s = MenuScreens.getScreenFactory(type, mc, menu.containerId, Component.empty()).orElseThrow().create(menu, mc.player.getInventory(), Component.empty());
		// Initialising at 320 by 240 lays out the screen's widgets and slots before rendering.
		s.init(mc, 320, 240);
		return s;
	}

	private static GuiGraphics render(final Screen s)
	{
		GuiGraphics g = new GuiGraphics();
		// Renders with the mouse at 0,0. The returned graphics records blits and drawn strings for
		// the asserts.
		s.render(g, 0, 0, 0);
		return g;
	}

	/**
	 * After one use, the selection attachment holds the first corner. After the second use, a
	 * locked lock with p as owner covers the cuboid a to b, and the lock item is used up. A second
	 * lock drawn from b to b.east overlaps at b, so it is refused with a message, the item stays
	 * in hand and nothing covers b.east.
	 */
	@Test
	void drawsLock()
	{
		BlockPos a = new BlockPos(6000, 64, 0), b = a.offset(1, 1, 1);
		ServerPlayer p = player(IRON_LOCK.get());
		use(p, a);
		assertEquals(a, p.getData(LocksAttachments.SELECTION).get());
		use(p, b);
		Lockable lkb = DoorLockService.locksAt(L, b).get(0);
		assertEquals(new Cuboid6i(a, b), lkb.bb);
		assertTrue(lkb.lock.isLocked());
		assertEquals(p.getUUID(), LockItem.getOwner(lkb.stack));
		assertEquals(LOCK_CLOSE.get(), lastSound());
		assertTrue(p.getMainHandItem().isEmpty());
		p.setItemInHand(H, new ItemStack(IRON_LOCK.get()));
		use(p, b);
		use(p, b.east());
		assertEquals("Another lock already covers part of these blocks", p.messages().get(0));
		assertEquals(1, p.getMainHandItem().getCount());
		assertTrue(DoorLockService.locksAt(L, b.east()).isEmpty());
	}

	/**
	 * The lock in hand was never crafted, yet after one host tick its tooltip shows a credential
	 * display. The key in slot 1 still reads as unpaired, and the lock whose Id is a string reads
	 * as broken data.
	 */
	@Test
	void credentialsAndTooltips()
	{
		ServerPlayer p = player(IRON_LOCK.get());
		ItemStack lock = p.getMainHandItem(), key = new ItemStack(KEY.get()), crafted = new ItemStack(IRON_LOCK.get()), bad = new ItemStack(IRON_LOCK.get());
		p.getInventory().setItem(1, key);
		CompoundTag tag = new CompoundTag();
		tag.putString("Id", "x");
		bad.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		p.getInventory().setItem(2, bad);
		Host.tick();
		// Crafting gives the new lock a valid credential.
		crafted.onCraftedBy(L, p, 1);
		assertTrue(KeyCredentials.read(crafted).valid());
		assertEquals(List.of("Id: " + KeyCredentials.read(lock).credential().display()), tip(lock));
		assertEquals(List.of("Unpaired: craft it with a lock to pair it"), tip(key));
		assertEquals(List.of("Broken lock data"), tip(bad));
		// With HIDE_LOCK_ID on, a paired lock shows no tooltip lines. The finally block turns it
		// back off.
		Host.setConfig(LocksServerConfig.HIDE_LOCK_ID, true);
		try
		{
			assertEquals(List.of(), tip(lock));
		}
		finally
		{
			Host.setConfig(LocksServerConfig.HIDE_LOCK_ID, false);
		}
	}

	@Test
	void pairsKey()
	{
		ItemStack key = new ItemStack(KEY.get()), lock = new ItemStack(IRON_LOCK.get());
		RecipeManager rm = L.getServer().getRecipeManager();
		// A 2 by 1 grid, key then lock, matches a crafting recipe. The result is the key carrying
		// the lock's credential.
		CraftingInput in = CraftingInput.of(2, 1, List.of(key, lock));
		CraftingRecipe r = rm.getRecipeFor(RecipeType.CRAFTING, in, L).orElseThrow().value();
		ItemStack paired = r.assemble(in, L.registryAccess());
		assertTrue(KeyCredentials.read(paired).valid());
		assertEquals(KeyCredentials.read(lock), KeyCredentials.read(paired));
		// The lock comes back unchanged as the remaining item in slot 1, so pairing does not use
		// it up.
		assertTrue(ItemStack.matches(lock, r.getRemainingItems(in).get(1)));
		// A key that is already paired no longer matches the recipe.
		assertTrue(rm.getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(2, 1, List.of(paired, lock)), L).isEmpty());
	}

	@Test
	void keysLockAndUnlock()
	{
		// The key works on a locked door too, before the door's own use.
		BlockPos a = new BlockPos(6010, 64, 0);
		// Stone below and two above the door, so the lock drawn from a.below() to a.above(2) spans
		// both door halves and that stone.
		L.setBlock(a.below(), Blocks.STONE.defaultBlockState(), 3);
		L.setBlock(a.above(2), Blocks.STONE.defaultBlockState(), 3);
		L.setBlock(a, Blocks.OAK_DOOR.defaultBlockState(), 3);
		L.setBlock(a.above(), Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
		Lockable lkb = lock(a.below(), a.above(2));
		ServerPlayer p = player(KEY.get());
		// An unpaired key leaves the lock locked and plays the rattle.
		use(p, a);
		assertTrue(lkb.lock.isLocked());
		assertEquals(LOCK_RATTLE.get(), lastSound());
		// Once the key carries the lock's credential, each use toggles the lock: open first, then
		// close.
		LocksItemData.writeCredential(p.getMainHandItem(), lkb.lock.credential());
		use(p, a);
		assertFalse(lkb.lock.isLocked());
		assertEquals(LOCK_OPEN.get(), lastSound());
		use(p, a);
		assertTrue(lkb.lock.isLocked());
		assertEquals(LOCK_CLOSE.get(), lastSound());
		// The master key unlocks without carrying the lock's credential.
		p.setItemInHand(H, new ItemStack(MASTER_KEY.get()));
		use(p, a);
		assertFalse(lkb.lock.isLocked());
	}

	@Test
	void keyRingHoldsKeys()
	{
		ServerPlayer p = player(KEY_RING.get());
		ItemStack ring = p.getMainHandItem();
		p.getInventory().setItem(1, new ItemStack(KEY.get()));
		p.getInventory().setItem(2, new ItemStack(Items.STONE));
		// Using the ring opens its container: 9 ring slots followed by the 36 player inventory
		// slots.
		p.gameMode.useItem(p, L, ring, H);
		KeyRingContainer m = (KeyRingContainer) p.containerMenu;
		assertEquals(9 + 36, m.slots.size());
		// Shift-clicking menu slots 37 and 38, which show inventory slots 1 and 2 as the asserts
		// confirm, moves the key into the ring's first slot. The stone stays in place because the
		// ring takes only keys.
		m.clicked(37, 0, ClickType.QUICK_MOVE, p);
		m.clicked(38, 0, ClickType.QUICK_MOVE, p);
		assertTrue(ring.get(KEY_RING_CONTENTS.get()).get(0).is(KEY.get()));
		assertTrue(p.getInventory().getItem(1).isEmpty());
		assertTrue(p.getInventory().getItem(2).is(Items.STONE));
		// The client's screen draws its background under every slot of its menu.
		LocalPlayer c = client(p);
		// The client's copy of the ring goes into the inventory slot the server menu's location
		// names. This lets the client menu, built from the buffer, find the ring there.
		c.getInventory().setItem(m.location.slot(), ring.copy());
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), L.registryAccess());
		// Writes the menu location into the buffer, as the server does when it opens the menu for
		// a client.
		new KeyRingContainer.Writer(m.location).accept(buf);
		try
		{
			KeyRingContainer cm = new KeyRingContainer(m.containerId, c.getInventory(), buf);
			List<int[]> bg = render(screen(cm)).blits();
			// The first blit is taken as the background origin. Each slot's 16 by 16 area, offset
			// by that origin, must fit inside some blit rectangle given as x, y, width, height.
			int x = bg.get(0)[0], y = bg.get(0)[1];
			for(Slot s : cm.slots)
				assertTrue(bg.stream().anyMatch(r -> r[0] <= x + s.x && x + s.x + 16 <= r[0] + r[2] && r[1] <= y + s.y && y + s.y + 16 <= r[1] + r[3]), s.x + ", " + s.y);
		}
		finally
		{
			Minecraft.getInstance().player = null;
		}
	}

	/**
	 * An entry in the old ring layout: byte Slot, id and byte Count.
	 */
	private static CompoundTag entry(final int slot, final String id)
	{
		CompoundTag e = new CompoundTag();
		e.putByte("Slot", (byte) slot);
		e.putString("id", id);
		e.putByte("Count", (byte) 1);
		return e;
	}

	private static ItemStack load(final String id, final CompoundTag custom)
	{
		CompoundTag saved = new CompoundTag(), components = new CompoundTag();
		saved.putString("id", id);
		components.put("minecraft:custom_data", custom);
		saved.put("components", components);
		// Parses a saved stack whose custom data holds the old tag. The asserts in
		// migratesSavedStacks show that migration happens during this parse.
		return ItemStack.parse(L.registryAccess(), saved).orElseThrow();
	}

	@Test
	void migratesSavedStacks()
	{
		UUID owner = UUID.randomUUID();
		CompoundTag tag = new CompoundTag(), second = entry(0, "locks:key"), keyTag = new CompoundTag();
		tag.putInt("Id", 7);
		tag.putBoolean("Open", true);
		tag.putByte("Length", (byte) 4);
		tag.putUUID("Owner", owner);
		tag.putInt("Strength", 2);
		ItemStack lock = load("locks:iron_lock", tag);
		// Each old key becomes its typed component, and the integer Strength 2 becomes the float
		// 2. The custom data is removed once nothing is left in it.
		assertEquals(List.of(7, true, 4, owner, 2f), List.of(lock.get(LOCK_ID.get()), lock.get(OPEN.get()), lock.get(LOCK_LENGTH.get()), lock.get(OWNER.get()), lock.get(LEGACY_PICK_STRENGTH.get())));
		assertNull(lock.get(DataComponents.CUSTOM_DATA));
		tag = new CompoundTag();
		tag.put("Strength", FloatTag.valueOf(0.35f));
		ItemStack pick = load("locks:steel_lock_pick", tag);
		assertEquals(0.35f, pick.get(LEGACY_PICK_STRENGTH.get()));
		assertNull(pick.get(DataComponents.CUSTOM_DATA));
		keyTag.putInt("Id", 3);
		second.put("tag", keyTag);
		// Two entries claim slot 0. The first goes into the ring, and the second, with Id 3, is
		// parked in the quarantine component. The entry for the unknown item locks:nothing stays
		// in the custom data's Quarantine list. The 10 in getList is the NBT compound type id.
		ListTag items = new ListTag();
		items.add(entry(0, "locks:key"));
		items.add(second);
		items.add(entry(1, "locks:nothing"));
		CompoundTag ringTag = new CompoundTag();
		ringTag.put("Items", items);
		ItemStack ring = load("locks:key_ring", ringTag);
		assertTrue(ring.get(KEY_RING_CONTENTS.get()).get(0).is(KEY.get()));
		assertEquals(3, ring.get(KEY_RING_QUARANTINE.get()).get(0).get(LOCK_ID.get()));
		assertEquals(1, ring.get(DataComponents.CUSTOM_DATA).copyTag().getList("Quarantine", 10).size());
		// A parked entry that parses now is recovered, though the Items list is gone.
		items = new ListTag();
		items.add(entry(0, "locks:key"));
		ringTag = new CompoundTag();
		ringTag.put("Quarantine", items);
		ring = load("locks:key_ring", ringTag);
		assertTrue(ring.get(KEY_RING_QUARANTINE.get()).get(0).is(KEY.get()));
	}

	@Test
	void picksLock() throws Exception
	{
		BlockPos a = new BlockPos(6020, 64, 0);
		// A one-block lock. Using a pick on it opens a picking menu on the server with 5 pins,
		// bound to that same lock record.
		Lockable lkb = lock(a, a);
		ServerPlayer p = player(IRON_LOCK_PICK.get());
		use(p, a);
		LockPickingContainer m = (LockPickingContainer) p.containerMenu;
		assertSame(lkb, m.lockable);
		assertEquals(5, m.pins);
		LocalPlayer c = client(p);
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), L.registryAccess());
		// The client menu is built from a buffer that carries only the pin count, matching the
		// server menu's 5 pins.
		buf.writeVarInt(5);
		LockPickingContainer cm = new LockPickingContainer(m.containerId, c.getInventory(), buf);
		c.containerMenu = cm;
		try
		{
			// The screen's pin buttons reach the server's menu; its answers move the progress the screen shows.
			Screen s = screen(cm);
			((Button) s.children().get(lkb.lock.pin(0))).onPress();
			assertTrue(render(s).strings().contains("Pins set: 1 of 5"));
			((Button) s.children().get((lkb.lock.pin(1) + 1) % 5)).onPress();
			assertTrue(render(s).strings().containsAll(List.of("Pins set: 0 of 5", "That pin was wrong")));
			// Pressing all 5 right pins in order unlocks the lock, and the client menu stops being
			// valid.
			for(int i = 0; i < 5; i++)
				((Button) s.children().get(lkb.lock.pin(i))).onPress();
			assertFalse(lkb.lock.isLocked());
			assertFalse(cm.stillValid(c));
		}
		finally
		{
			Minecraft.getInstance().player = null;
		}
		// Relocking and using the pick again opens a new valid menu. A second relock while it is
		// open makes it invalid, though the lock was already locked.
		LockMutationService.relock(L, List.of(lkb), false, null);
		use(p, a);
		m = (LockPickingContainer) p.containerMenu;
		assertTrue(m.stillValid(p));
		LockMutationService.relock(L, List.of(lkb), false, null);
		assertFalse(m.stillValid(p));
	}

	@Test
	void steelRecipesFollowMode()
	{
		RecipeManager rm = L.getServer().getRecipeManager();
		try
		{
			// For each mode, reloading data rebuilds the recipes. The native steel mechanism
			// recipe exists except under EXTERNAL_ONLY, and the plain recipe exists under every
			// mode.
			for(SteelMaterialMode mode : SteelMaterialMode.values())
			{
				Host.setConfig(LocksServerConfig.STEEL_MATERIAL_MODE, mode);
				Host.reloadData();
				assertEquals(mode != SteelMaterialMode.EXTERNAL_ONLY, rm.byKey(Locks.id("steel_lock_mechanism_native")).isPresent(), mode.name());
				assertTrue(rm.byKey(Locks.id("steel_lock_mechanism")).isPresent());
			}
		}
		finally
		{
			// Restores AUTO and reloads, so later tests see the default recipe set.
			Host.setConfig(LocksServerConfig.STEEL_MATERIAL_MODE, SteelMaterialMode.AUTO);
			Host.reloadData();
		}
	}
}
