// Stand-in for NeoForge's IAttachmentHolder: data attachments kept in a map that the holder exposes.
package net.neoforged.neoforge.attachment;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public interface IAttachmentHolder
{
	/** The holder's own attachment map, in which the default methods below keep the data. */
	Map<AttachmentType<?>, Object> getAttachmentMap();

	default boolean hasData(final AttachmentType<?> type)
	{
		return getAttachmentMap().containsKey(type);
	}

	@SuppressWarnings("unchecked")
	default <T> T getData(final AttachmentType<T> type)
	{
		return (T)getAttachmentMap().computeIfAbsent(type, t -> type.defaultValue.get());
	}

	default <T> T getData(final Supplier<AttachmentType<T>> type)
	{
		return getData(type.get());
	}

	/** Host: the attachments that have a serializer, keyed by their registry id (saved with a chunk). */
	@SuppressWarnings("unchecked")
	default CompoundTag serializeAttachments(final HolderLookup.Provider provider)
	{
		CompoundTag out = new CompoundTag();
		getAttachmentMap().forEach((type, value) ->
		{
			if(type.serializer == null)
				return;
			Tag tag = ((IAttachmentSerializer<?, Object>)type.serializer).write(value, provider);
			if(tag != null)
				out.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), tag);
		});
		return out;
	}

	/** Host: reads back what serializeAttachments wrote. */
	@SuppressWarnings("unchecked")
	default void deserializeAttachments(final HolderLookup.Provider provider, final CompoundTag tag)
	{
		for(String key : tag.getAllKeys())
		{
			AttachmentType<Object> type = (AttachmentType<Object>)NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
			if(type != null && type.serializer != null)
				getAttachmentMap().put(type, ((IAttachmentSerializer<Tag, Object>)type.serializer).read(this, tag.get(key), provider));
		}
	}
}
