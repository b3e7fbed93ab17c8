/*
 * Tests lock records stored with chunks, the item-handler capability of a locked container, and
 * the record authority rules. The records test locks a double chest that straddles two chunks and
 * captures the second chunk's saved data. It damages that data and removes the record, then
 * reloads and saves to check quarantine and tombstone handling.
 */
package ralderia.locks.common.storage;

import static org.junit.jupiter.api.Assertions.*;
import static ralderia.locks.common.storage.RecordAuthority.Verdict.*;
import static ralderia.locks.common.storage.RecordAuthority.judge;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import ralderia.locks.common.init.LocksItems;
import ralderia.locks.common.service.LockMutationService;
import ralderia.locks.common.util.LockEpoch;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.LocksUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkDataEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.EmptyItemHandler;

class LockStorageTest
{
	private static final ServerLevel L = Host.server().overworld();

	private static Lockable lock(final BlockPos pos) throws Exception
	{
		return LockMutationService.ensure(L, pos, LocksItems.IRON_LOCK.get(), null, null).created();
	}

	@Test
	void recordsPersistWithChunksAndDeletedOnesStayGone() throws Exception
	{
		// a at x 5103 is the last block of chunk 318 and b the first of chunk 319, so one record
		// spans two chunks.
		BlockPos a = new BlockPos(5103, 64, 0), b = a.east();
		L.setBlock(a, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.LEFT), 3);
		L.setBlock(b, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.RIGHT), 3);
		Lockable lkb = lock(a);
		LockableHandler h = LocksLevelServices.get(L);
		assertSame(lkb, h.getInChunk(b).get(lkb.id));
		assertSame(lkb, h.store().get(lkb.id));
		ChunkPos ca = new ChunkPos(a), cb = new ChunkPos(b);
		AtomicReference<CompoundTag> saved = new AtomicReference<>();
		// Captures the tag saved for b's chunk. Appending to it below changes what that chunk
		// later loads, as the quarantine assert shows.
		NeoForge.EVENT_BUS.addListener(ChunkDataEvent.Save.class, e -> { if(e.getChunk().getPos().equals(cb)) saved.set(e.getData()); });
		L.unloadChunk(ca);
		L.unloadChunk(cb);
		assertFalse(LocksUtil.locked(L, a));
		// A damaged record in b's saved copy
		ListTag list = saved.get().getCompound("neoforge:attachments").getList("locks:lockable_storage", 10);
		CompoundTag bad = new CompoundTag();
		bad.putInt("Id", 7);
		list.add(bad);
		L.getBlockState(a);
		// Loading a's chunk is enough for b to read as locked again.
		assertTrue(LocksUtil.locked(L, b));
		// The record is removed while b's chunk copy still holds it. On load that copy is dropped,
		// and only the damaged entry is kept, in quarantine.
		h.remove(lkb.id);
		L.getBlockState(b);
		ChunkLockData data = ChunkLockData.getExisting(L.getChunk(cb.x, cb.z));
		assertTrue(data.get().isEmpty());
		assertEquals(List.of(bad), data.quarantined());
		assertFalse(LocksUtil.locked(L, b));
		L.saveChunk(L.getChunk(ca.x, ca.z));
		L.saveChunk(L.getChunk(cb.x, cb.z));
		// After both chunks save, the tombstone stays until the next tick clears it. b's saved
		// list then holds only the quarantined entry.
		assertTrue(h.store().isDeleted(lkb.id));
		Host.tick();
		assertFalse(h.store().isDeleted(lkb.id));
		assertEquals(List.of(bad), saved.get().getCompound("neoforge:attachments").getList("locks:lockable_storage", 10));
	}

	@Test
	void lockedContainersRefuseAutomation() throws Exception
	{
		BlockPos p = new BlockPos(5200, 64, 0);
		L.setBlock(p, Blocks.CHEST.defaultBlockState(), 3);
		((ChestBlockEntity) L.getBlockEntity(p)).setItem(0, new ItemStack(Items.DIAMOND));
		// The handler is obtained before locking. Once locked, it refuses extraction and hands
		// inserted stacks back, and a new lookup returns the empty handler.
		IItemHandler h = L.getCapability(Capabilities.ItemHandler.BLOCK, p, null);
		assertEquals(Items.DIAMOND, h.getStackInSlot(0).getItem());
		Lockable lkb = lock(p);
		assertTrue(h.extractItem(0, 1, false).isEmpty());
		ItemStack stone = new ItemStack(Items.STONE);
		assertSame(stone, h.insertItem(1, stone, false));
		assertSame(EmptyItemHandler.INSTANCE, L.getCapability(Capabilities.ItemHandler.BLOCK, p, null));
		LockMutationService.unlock(L, List.of(lkb), null);
		assertFalse(h.getStackInSlot(0).isEmpty());
		// Off the server thread only an answer of the current epoch reads as unlocked.
		assertFalse(CompletableFuture.supplyAsync(() -> h.getStackInSlot(0).isEmpty()).get());
		LockEpoch.bump();
		// Bumping the epoch outdates the unlocked answer, so the same off-thread read now returns
		// empty, as for a locked container.
		assertTrue(CompletableFuture.supplyAsync(() -> h.getStackInSlot(0).isEmpty()).get());
	}

	@Test
	void authorityAndTombstones()
	{
		// Sample verdicts from judge for five argument combinations.
		assertEquals(DROP_DELETED, judge(true, 1, 9, true, true));
		assertEquals(USE_COPY, judge(false, 0, 0, false, false));
		assertEquals(USE_COPY, judge(true, 5, 6, false, false));
		assertEquals(USE_STORED, judge(true, 5, 5, true, false));
		assertEquals(DROP_OUTSIDE, judge(true, 5, 5, false, false));
		// The second add for id 1 has a lower revision, and the saved entry keeps Rev 3. An add
		// with no chunks leaves id 2 not deleted.
		RecordAuthority.Tombstones t = new RecordAuthority.Tombstones();
		t.add(1, 3, new LongOpenHashSet(new long[] {10}));
		t.add(1, 2, new LongOpenHashSet(new long[] {11}));
		t.add(2, 1, new LongOpenHashSet());
		assertFalse(t.isDeleted(2));
		// Confirming chunk 10 returns true only when the predicate answers false. After loading,
		// confirming chunk 11 clears the tombstone for id 1.
		assertFalse(t.confirmSaved(10, id -> true));
		assertTrue(t.confirmSaved(10, id -> false));
		RecordAuthority.Tombstones u = new RecordAuthority.Tombstones();
		u.load(t.save());
		assertEquals(3, t.save().getCompound(0).getLong("Rev"));
		assertTrue(u.isDeleted(1));
		assertTrue(u.confirmSaved(11, id -> false));
		assertFalse(u.isDeleted(1));
	}
}
