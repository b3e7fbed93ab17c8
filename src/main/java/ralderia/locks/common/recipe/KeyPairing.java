package ralderia.locks.common.recipe;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.create.CreateCrafting;
import ralderia.locks.common.compat.create.CreateCraftingCommit;
import ralderia.locks.common.init.LocksRecipeSerializers;
import ralderia.locks.common.item.KeyItem;
import ralderia.locks.common.item.LockItem;
import ralderia.locks.common.item.LocksItemData;
import ralderia.locks.common.key.Credential;
import ralderia.locks.common.key.KeyCredentials;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * An unpaired key crafted with a lock: the key comes out paired to the lock's credential and the
 * lock is handed back.
 */
public class KeyPairing extends CustomRecipe
{
	/** The real grid stacks of a mechanical crafter's next craft on this thread. */
	private static final ThreadLocal<List<ItemStack>> SOURCES = new ThreadLocal<>();

	public KeyPairing(final CraftingBookCategory category)
	{
		super(category);
	}

	/**
	 * Takes the grid stacks of the craft that follows on this thread. A lock the crafter never
	 * held in an inventory has no credential yet; it is given one on its real stack, so the lock
	 * that comes back opens with the paired key.
	 */
	public static void prepareSources(final int size, final IntFunction<ItemStack> source)
	{
		List<ItemStack> stacks = new ArrayList<>(size);
		for(int i = 0; i < size; ++i)
			stacks.add(source.apply(i));
		SOURCES.set(stacks);
	}

	/** Drops sources no craft took, so a later craft on this thread cannot pair against them. */
	public static void clearSources()
	{
		SOURCES.remove();
	}

	/** Slot of the lock, or -1 unless the grid holds exactly one unpaired key, one lock and nothing else. */
	private static int lockSlot(final CraftingInput input)
	{
		int lock = -1, keys = 0;
		for(int i = 0; i < input.size(); ++i)
		{
			ItemStack stack = input.getItem(i);
			if(stack.isEmpty())
				continue;
			if(stack.getItem() instanceof KeyItem && KeyCredentials.read(stack).status() == Credential.Status.MISSING)
				++keys;
			else if(stack.getItem() instanceof LockItem && lock == -1 && KeyCredentials.read(stack).status() != Credential.Status.MALFORMED)
				lock = i;
			else
				return -1;
		}
		return keys == 1 ? lock : -1;
	}

	@Nullable
	private static ItemStack key(final CraftingInput input)
	{
		for(int i = 0; i < input.size(); ++i)
			if(input.getItem(i).getItem() instanceof KeyItem)
				return input.getItem(i);
		return null;
	}

	@Override
	public boolean matches(final CraftingInput input, final Level level)
	{
		return lockSlot(input) != -1 && !CreateCrafting.refusesPairing(input);
	}

	@Override
	public ItemStack assemble(final CraftingInput input, final HolderLookup.Provider registries)
	{
		int slot = lockSlot(input);
		if(slot == -1)
			return ItemStack.EMPTY;
		ItemStack lock = source(input.getItem(slot));
		KeyCredentials.initializeLock(lock);
		ItemStack key = key(input).copyWithCount(1);
		LocksItemData.writeCredential(key, KeyCredentials.read(lock).credential());
		// A mechanical crafter keeps no remainders of its own; the lock goes to its sink.
		CreateCraftingCommit.recordPairing(lock);
		return key;
	}

	/** The crafter's real stack for the grid's lock when sources were prepared, else the grid's own. */
	private static ItemStack source(final ItemStack lock)
	{
		List<ItemStack> sources = SOURCES.get();
		SOURCES.remove();
		if(sources != null)
			for(ItemStack stack : sources)
				if(ItemStack.isSameItemSameComponents(stack, lock))
					return stack;
		return lock;
	}

	@Override
	public NonNullList<ItemStack> getRemainingItems(final CraftingInput input)
	{
		NonNullList<ItemStack> remaining = super.getRemainingItems(input);
		int slot = lockSlot(input);
		if(slot != -1)
			remaining.set(slot, input.getItem(slot).copyWithCount(1));
		return remaining;
	}

	@Override
	public boolean canCraftInDimensions(final int width, final int height)
	{
		return width * height >= 2;
	}

	@Override
	public RecipeSerializer<?> getSerializer()
	{
		return LocksRecipeSerializers.KEY_PAIRING.get();
	}
}
