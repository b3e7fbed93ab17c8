/*
 * Adds one item stack to the loot of tables whose conditions match. CODEC reads conditions, item,
 * an optional count (default 1) and an optional chance (default 1.0) from the modifier's data.
 * doApply rolls the chance each time a matched table generates loot.
 */
package ralderia.locks.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Injects an item into the loot of the tables its conditions match: {@code count} of {@code item}, added with
 * probability {@code chance}.
 */
public class LocksLootModifier extends LootModifier
{
	/**
	 * With both optional fields left out, the modifier adds exactly one item every time a matched
	 * table is rolled.
	 */
	public static final MapCodec<LocksLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
			IGlobalLootModifier.LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(lm -> lm.conditions),
			BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(lm -> lm.item),
			Codec.INT.optionalFieldOf("count", 1).forGetter(lm -> lm.count),
			Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(lm -> lm.chance)).apply(inst, LocksLootModifier::new));

	private final Item item;
	private final int count;
	private final float chance;

	public LocksLootModifier(final LootItemCondition[] conditions, final Item item, final int count, final float chance)
	{
		super(conditions);
		this.item = item;
		this.count = count;
		this.chance = chance;
	}

	@Override
	protected ObjectArrayList<ItemStack> doApply(final ObjectArrayList<ItemStack> generatedLoot, final LootContext context)
	{
		// nextFloat returns a value in [0, 1), so chance 1.0 always adds, 0 never does, and 0.25
		// adds about one roll in four. The stack is appended after the table's own loot.
		if(context.getRandom().nextFloat() < this.chance)
			generatedLoot.add(new ItemStack(this.item, this.count));
		return generatedLoot;
	}

	@Override
	public MapCodec<? extends IGlobalLootModifier> codec()
	{
		return CODEC;
	}
}
