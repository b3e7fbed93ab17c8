// Stand-in for Minecraft's CustomData: an immutable compound tag kept as an item component.
package net.minecraft.world.item.component;

import java.util.function.Consumer;
import com.mojang.serialization.*;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.*;
import net.minecraft.world.item.ItemStack;

public final class CustomData
{
	public static final CustomData EMPTY = new CustomData(new CompoundTag());
	/** NBT only: the tag itself. */
	public static final Codec<CustomData> CODEC = Codec.of(
		(ops, data) -> (Object) ops instanceof NbtOps ? DataResult.success(data.tag.copy()) : DataResult.error(() -> "Custom data is saved as NBT only"),
		(ops, input) -> input instanceof CompoundTag tag ? DataResult.success(new CustomData(tag.copy())) : DataResult.error(() -> "Not a compound tag: " + input));

	private final CompoundTag tag;

	private CustomData(final CompoundTag tag)
	{
		this.tag = tag;
	}

	public static CustomData of(final CompoundTag tag)
	{
		return new CustomData(tag.copy());
	}

	/** Edits a copy of the stack's custom data; an empty result removes the component. */
	public static void update(final DataComponentType<CustomData> type, final ItemStack stack, final Consumer<CompoundTag> updater)
	{
		CustomData data = stack.getOrDefault(type, EMPTY).update(updater);
		if(data.tag.isEmpty())
			stack.remove(type);
		else
			stack.set(type, data);
	}

	public CustomData update(final Consumer<CompoundTag> updater)
	{
		CompoundTag copy = this.tag.copy();
		updater.accept(copy);
		return new CustomData(copy);
	}

	public boolean contains(final String key)
	{
		return this.tag.contains(key);
	}

	public boolean isEmpty()
	{
		return this.tag.isEmpty();
	}

	public CompoundTag copyTag()
	{
		return this.tag.copy();
	}

	/** The tag itself; callers must not change it. */
	public CompoundTag getUnsafe()
	{
		return this.tag;
	}

	@Override
	public boolean equals(final Object other)
	{
		return other instanceof CustomData data && data.tag.equals(this.tag);
	}

	@Override
	public int hashCode()
	{
		return this.tag.hashCode();
	}

	@Override
	public String toString()
	{
		return this.tag.toString();
	}
}
