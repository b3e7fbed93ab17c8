// Stand-in for NeoForge's ICondition: a data-file condition; its "type" names its codec in
// NeoForgeRegistries.CONDITION_SERIALIZERS.
package net.neoforged.neoforge.common.conditions;

import java.util.*;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.*;
import net.minecraft.resources.*;
import net.minecraft.tags.TagKey;

public interface ICondition
{
	boolean test(IContext context);

	MapCodec<? extends ICondition> codec();

	/** What a condition may look at while data loads: the tags being loaded. */
	interface IContext
	{
		<T> Map<ResourceLocation, Collection<Holder<T>>> getAllTags(ResourceKey<? extends Registry<T>> registry);

		default <T> Collection<Holder<T>> getTag(final TagKey<T> key)
		{
			return getAllTags(key.registry()).getOrDefault(key.location(), Set.of());
		}
	}
}
