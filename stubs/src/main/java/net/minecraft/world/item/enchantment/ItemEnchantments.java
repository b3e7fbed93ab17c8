// Stand-in for Minecraft's ItemEnchantments: enchantment levels on a stack, saved as {id: level}.
package net.minecraft.world.item.enchantment;

import java.util.*;
import java.util.function.Predicate;
import com.mojang.serialization.*;
import it.unimi.dsi.fastutil.objects.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public class ItemEnchantments
{
	public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());
	/** Enchantments unknown to the running game's registry are dropped on reading. */
	public static final Codec<ItemEnchantments> CODEC = Codec.of((ops, enchantments) ->
	{
		Map<String, Object> map = new LinkedHashMap<>();
		for(Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet())
			entry.getKey().unwrapKey().ifPresent(key -> map.put(key.location().toString(), ops.createInt(entry.getIntValue())));
		return DataResult.success(ops.createMap(map));
	}, (ops, input) -> ops.getMap(input).map(map ->
	{
		Registry<Enchantment> registry = RegistryAccess.SERVER.registryOrThrow(Registries.ENCHANTMENT);
		Mutable out = new Mutable(EMPTY);
		map.forEach((id, level) -> registry.getHolder(ResourceLocation.parse(id)).ifPresent(holder ->
			out.set(holder, ops.getNumberValue(level).result().map(Number::intValue).orElse(0))));
		return out.toImmutable();
	}));

	final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

	ItemEnchantments(final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments)
	{
		this.enchantments = enchantments;
	}

	public int getLevel(final Holder<Enchantment> enchantment)
	{
		return this.enchantments.getInt(enchantment);
	}

	public Set<Holder<Enchantment>> keySet()
	{
		return Collections.unmodifiableSet(this.enchantments.keySet());
	}

	public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet()
	{
		return Collections.unmodifiableSet(this.enchantments.object2IntEntrySet());
	}

	public int size()
	{
		return this.enchantments.size();
	}

	public boolean isEmpty()
	{
		return this.enchantments.isEmpty();
	}

	@Override
	public boolean equals(final Object other)
	{
		return other instanceof ItemEnchantments e && e.enchantments.equals(this.enchantments);
	}

	@Override
	public int hashCode()
	{
		return this.enchantments.hashCode();
	}

	@Override
	public String toString()
	{
		return "ItemEnchantments" + this.enchantments;
	}

	public static class Mutable
	{
		private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

		public Mutable(final ItemEnchantments from)
		{
			this.enchantments = new Object2IntLinkedOpenHashMap<>(from.enchantments);
		}

		/** A level of zero or less removes the enchantment. */
		public void set(final Holder<Enchantment> enchantment, final int level)
		{
			// Minecraft caps a positive level at 255 here; this stub stores it as given.
			if(level <= 0)
				this.enchantments.removeInt(enchantment);
			else
				this.enchantments.put(enchantment, level);
		}

		public void upgrade(final Holder<Enchantment> enchantment, final int level)
		{
			// No cap at 255 either, unlike Minecraft.
			if(level > 0)
				this.enchantments.merge(enchantment, level, Integer::max);
		}

		public void removeIf(final Predicate<Holder<Enchantment>> predicate)
		{
			this.enchantments.keySet().removeIf(predicate);
		}

		public int getLevel(final Holder<Enchantment> enchantment)
		{
			return this.enchantments.getInt(enchantment);
		}

		public Set<Holder<Enchantment>> keySet()
		{
			return this.enchantments.keySet();
		}

		public ItemEnchantments toImmutable()
		{
			return this.enchantments.isEmpty() ? EMPTY : new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(this.enchantments));
		}
	}
}
