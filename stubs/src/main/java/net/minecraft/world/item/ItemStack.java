// Stand-in for Minecraft's ItemStack: an item, a count and a map of data components, saved through the components' codecs.
package net.minecraft.world.item;

import java.util.*;
import java.util.function.UnaryOperator;
import javax.annotation.Nullable;
import com.mojang.serialization.*;
import net.minecraft.core.*;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.*;
import net.minecraft.world.level.*;

public final class ItemStack
{
	public static final ItemStack EMPTY = new ItemStack(null, 0, new HashMap<>());
	/** A non-empty stack as {id, count, components}. */
	public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::encode, ItemStack::decode);
	/** Also takes the empty stack, as an empty map. */
	public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of((ops, stack) -> stack.isEmpty() ? DataResult.success(ops.createMap(Map.of())) : encode(ops, stack),
		(ops, input) -> ops.getMap(input).flatMap(map -> map.isEmpty() ? DataResult.success(EMPTY) : decode(ops, input)));
	/** Id, count and the components that have a network codec. */
	public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(ItemStack::write, ItemStack::read);

	@Nullable
	private final Item item;
	private int count;
	/**
	 * A plain map with no item defaults, so get and has see only components set on this stack;
	 * Minecraft's stacks also read the item's default components.
	 */
	private final Map<DataComponentType<?>, Object> components;

	public ItemStack(final ItemLike item)
	{
		this(item, 1);
	}

	public ItemStack(final ItemLike item, final int count)
	{
		this(item.asItem(), count, new HashMap<>());
	}

	private ItemStack(@Nullable final Item item, final int count, final Map<DataComponentType<?>, Object> components)
	{
		this.item = item;
		this.count = count;
		this.components = components;
	}

	public boolean isEmpty()
	{
		return this.item == null || this.item == Items.AIR || this.count <= 0;
	}

	public Item getItem()
	{
		return this.isEmpty() ? Items.AIR : this.item;
	}

	public Holder<Item> getItemHolder()
	{
		return BuiltInRegistries.ITEM.wrapAsHolder(this.getItem());
	}

	public boolean is(final Item item)
	{
		return this.getItem() == item;
	}

	public boolean is(final TagKey<Item> tag)
	{
		return this.getItemHolder().is(tag);
	}

	public int getCount()
	{
		return this.isEmpty() ? 0 : this.count;
	}

	public void setCount(final int count)
	{
		this.count = count;
	}

	public void grow(final int amount)
	{
		this.setCount(this.getCount() + amount);
	}

	public void shrink(final int amount)
	{
		this.grow(-amount);
	}

	public int getMaxStackSize()
	{
		// Reads the item's field and ignores any max stack size component, which Minecraft's stack
		// consults.
		return this.getItem().getDefaultMaxStackSize();
	}

	public ItemStack split(final int amount)
	{
		int taken = Math.min(amount, this.getCount());
		ItemStack part = this.copyWithCount(taken);
		this.shrink(taken);
		return part;
	}

	public ItemStack copy()
	{
		return this.isEmpty() ? EMPTY : this.copyWithCount(this.count);
	}

	public ItemStack copyWithCount(final int count)
	{
		return this.isEmpty() ? EMPTY : new ItemStack(this.item, count, new HashMap<>(this.components));
	}

	/** A stack of another item with this stack's count and components. */
	public ItemStack transmuteCopy(final ItemLike item, final int count)
	{
		return this.isEmpty() ? EMPTY : new ItemStack(item.asItem(), count, new HashMap<>(this.components));
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T get(final DataComponentType<? extends T> type)
	{
		return (T) this.components.get(type);
	}

	public <T> T getOrDefault(final DataComponentType<? extends T> type, final T fallback)
	{
		T value = this.get(type);
		return value != null ? value : fallback;
	}

	public boolean has(final DataComponentType<?> type)
	{
		return this.components.containsKey(type);
	}

	/** Sets the component (null removes it) and gives the previous value. */
	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T set(final DataComponentType<? super T> type, @Nullable final T value)
	{
		return (T) (value == null ? this.components.remove(type) : this.components.put(type, value));
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T remove(final DataComponentType<? extends T> type)
	{
		return (T) this.components.remove(type);
	}

	@Nullable
	public <T> T update(final DataComponentType<T> type, final T fallback, final UnaryOperator<T> updater)
	{
		return this.set(type, updater.apply(this.getOrDefault(type, fallback)));
	}

	public boolean isEnchantable()
	{
		return this.getItem().isEnchantable(this) && !this.isEnchanted();
	}

	public ItemEnchantments getTagEnchantments()
	{
		return this.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
	}

	public boolean isEnchanted()
	{
		return !this.getTagEnchantments().isEmpty();
	}

	public int getEnchantmentLevel(final Holder<Enchantment> enchantment)
	{
		return this.getTagEnchantments().getLevel(enchantment);
	}

	/** Raises the enchantment to at least the level (stored on a book, applied otherwise). */
	public void enchant(final Holder<Enchantment> enchantment, final int level)
	{
		EnchantmentHelper.updateEnchantments(this, m -> m.upgrade(enchantment, level));
	}

	public Component getHoverName()
	{
		// Ignores a custom name component, which Minecraft's version shows in place of the item's
		// name.
		return this.getItem().getName(this);
	}

	public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand)
	{
		return this.getItem().use(level, player, hand);
	}

	public InteractionResult useOn(final UseOnContext context)
	{
		// Only delegates; Minecraft's version also checks adventure-mode placement rules and
		// awards a use statistic.
		return this.getItem().useOn(context);
	}

	public void inventoryTick(final Level level, final Entity entity, final int slot, final boolean selected)
	{
		this.getItem().inventoryTick(this, level, entity, slot, selected);
	}

	/**
	 * The amount is ignored; Minecraft's version uses it to award the crafted-item statistic.
	 */
	public void onCraftedBy(final Level level, final Player player, final int amount)
	{
		this.getItem().onCraftedBy(this, level, player);
	}

	/**
	 * Ignores the registries and uses plain NbtOps; an empty stack encodes as air with count 0,
	 * where Minecraft throws.
	 */
	public Tag save(final HolderLookup.Provider registries)
	{
		return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
	}

	/** Saves into the given compound tag, keeping its other keys. */
	public Tag save(final HolderLookup.Provider registries, final Tag prefix)
	{
		CompoundTag out = (CompoundTag) prefix;
		CompoundTag saved = (CompoundTag) this.save(registries);
		for(String key : saved.getAllKeys())
			out.put(key, saved.get(key));
		return out;
	}

	public Tag saveOptional(final HolderLookup.Provider registries)
	{
		return this.isEmpty() ? new CompoundTag() : this.save(registries);
	}

	public static Optional<ItemStack> parse(final HolderLookup.Provider registries, final Tag tag)
	{
		// Drops a failed parse silently, where Minecraft logs the error.
		return CODEC.parse(NbtOps.INSTANCE, tag).result();
	}

	public static ItemStack parseOptional(final HolderLookup.Provider registries, final CompoundTag tag)
	{
		return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
	}

	public static boolean isSameItemSameComponents(final ItemStack a, final ItemStack b)
	{
		return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
	}

	public static boolean matches(final ItemStack a, final ItemStack b)
	{
		return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
	}

	public static int hashItemAndComponents(@Nullable final ItemStack stack)
	{
		return stack == null || stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.components.hashCode();
	}

	@Override
	public String toString()
	{
		return this.getCount() + " " + this.getItem();
	}

	private static DataResult<Object> encode(final DynamicOps<Object> ops, final ItemStack stack)
	{
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("id", ops.createString(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()))));
		map.put("count", ops.createInt(stack.getCount()));
		Map<String, Object> components = new LinkedHashMap<>();
		for(Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet())
		{
			@SuppressWarnings("unchecked")
			Codec<Object> codec = (Codec<Object>) entry.getKey().codec();
			if(codec == null)
				continue;
			DataResult<Object> value = codec.encodeStart(ops, entry.getValue());
			if(value.isError())
				return value;
			components.put(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey())), value.getOrThrow());
		}
		if(!components.isEmpty())
			map.put("components", ops.createMap(components));
		return DataResult.success(ops.createMap(map));
	}

	/** Unknown items fail; unknown component types are skipped. */
	private static DataResult<ItemStack> decode(final DynamicOps<Object> ops, final Object input)
	{
		return ops.getMap(input).flatMap(map ->
		{
			String id = map.containsKey("id") ? ops.getStringValue(map.get("id")).result().orElse("") : "";
			Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(id));
			if(item == null || item == Items.AIR)
				return DataResult.error(() -> "Unknown item: " + id);
			// The count is not range-checked, unlike Minecraft's codec, which takes only 1 to 99.
			int count = map.containsKey("count") ? ops.getNumberValue(map.get("count")).result().map(Number::intValue).orElse(1) : 1;
			ItemStack stack = new ItemStack(item, count);
			Map<String, Object> components = map.containsKey("components") ? ops.getMap(map.get("components")).result().orElse(Map.of()) : Map.of();
			for(Map.Entry<String, Object> entry : components.entrySet())
			{
				DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(entry.getKey()));
				// Unknown component types are skipped, where Minecraft's codec fails.
				if(type == null || type.codec() == null)
					continue;
				DataResult<?> value = type.codec().parse(ops, entry.getValue());
				if(value.isError())
					return DataResult.error(() -> "Bad component " + entry.getKey() + ": " + value.error().map(DataResult.Error::message).orElse(""));
				stack.components.put(type, value.getOrThrow());
			}
			item.verifyComponentsAfterLoad(stack);
			return DataResult.success(stack);
		});
	}

	@SuppressWarnings("unchecked")
	private static void write(final RegistryFriendlyByteBuf buf, final ItemStack stack)
	{
		// Minecraft writes the count first, zero for an empty stack, and sends items and component
		// types as numeric registry ids, not strings.
		ByteBufCodecs.STRING_UTF8.encode(buf, stack.isEmpty() ? "" : String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())));
		if(stack.isEmpty())
			return;
		ByteBufCodecs.VAR_INT.encode(buf, stack.getCount());
		List<Map.Entry<DataComponentType<?>, Object>> synced = stack.components.entrySet().stream().filter(e -> e.getKey().streamCodec() != null).toList();
		ByteBufCodecs.VAR_INT.encode(buf, synced.size());
		for(Map.Entry<DataComponentType<?>, Object> entry : synced)
		{
			ByteBufCodecs.STRING_UTF8.encode(buf, String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey())));
			((StreamCodec<RegistryFriendlyByteBuf, Object>) entry.getKey().streamCodec()).encode(buf, entry.getValue());
		}
	}

	private static ItemStack read(final RegistryFriendlyByteBuf buf)
	{
		String id = ByteBufCodecs.STRING_UTF8.decode(buf);
		if(id.isEmpty())
			return EMPTY;
		ItemStack stack = new ItemStack(Objects.requireNonNull(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id))), ByteBufCodecs.VAR_INT.decode(buf));
		for(int n = ByteBufCodecs.VAR_INT.decode(buf); n > 0; n--)
		{
			DataComponentType<?> type = Objects.requireNonNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(ByteBufCodecs.STRING_UTF8.decode(buf))));
			stack.components.put(type, type.streamCodec().decode(buf));
		}
		return stack;
	}
}
