// Stand-in for NeoForge's NeoForgeRegistries: the NeoForge registries the mod registers into.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.*;
import net.minecraft.resources.*;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

public final class NeoForgeRegistries
{
	/**
	 * Only these three of NeoForge's registries exist in this stub; NeoForge's NeoForgeRegistries
	 * also declares others, such as FLUID_TYPES and ENTITY_DATA_SERIALIZERS.
	 */
	public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = new MappedRegistry<>(Keys.ATTACHMENT_TYPES);
	public static final Registry<MapCodec<? extends ICondition>> CONDITION_SERIALIZERS = new MappedRegistry<>(Keys.CONDITION_CODECS);
	public static final Registry<MapCodec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = new MappedRegistry<>(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);

	private NeoForgeRegistries() {}

	public static final class Keys
	{
		public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = key("attachment_types");
		public static final ResourceKey<Registry<MapCodec<? extends ICondition>>> CONDITION_CODECS = key("condition_codecs");
		public static final ResourceKey<Registry<MapCodec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = key("global_loot_modifier_serializers");

		private Keys() {}

		private static <T> ResourceKey<Registry<T>> key(final String name)
		{
			return ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", name));
		}
	}
}
