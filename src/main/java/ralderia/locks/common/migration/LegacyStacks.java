package ralderia.locks.common.migration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** Brings saved item stacks of the pre-component form up to the current one. */
public final class LegacyStacks
{
	private LegacyStacks() {}

	/**
	 * Turns {@code {id, Count:b, tag}} into {@code {id, count, components}}; the old tag becomes
	 * custom data, where the item's own migration re-homes the Locks keys. A stack already in the
	 * current form, or one without an id, is returned unchanged.
	 */
	public static CompoundTag fix(final CompoundTag stack)
	{
		if(!stack.contains("Count", Tag.TAG_ANY_NUMERIC) || !stack.contains("id"))
			return stack;
		CompoundTag fixed = new CompoundTag();
		fixed.put("id", stack.get("id"));
		fixed.putInt("count", stack.getInt("Count"));
		if(stack.contains("tag", Tag.TAG_COMPOUND) && !stack.getCompound("tag").isEmpty())
		{
			CompoundTag components = new CompoundTag();
			components.put("minecraft:custom_data", stack.getCompound("tag").copy());
			fixed.put("components", components);
		}
		return fixed;
	}
}
