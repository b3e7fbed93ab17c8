// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, kept live and as saved NBT.
package net.minecraft.world.level.storage;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage
{
	private final Map<String, SavedData> cache = new HashMap<>();
	private final Map<String, CompoundTag> saved = new HashMap<>();
	private final HolderLookup.Provider registries;

	public DimensionDataStorage(final HolderLookup.Provider registries)
	{
		this.registries = registries;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(final SavedData.Factory<T> factory, final String name)
	{
		T data = this.get(factory, name);
		if(data == null)
		{
			data = factory.constructor().get();
			this.cache.put(name, data);
		}
		return data;
	}

	/** The live data, or the data read back from what was saved, or null. */
	@Nullable
	@SuppressWarnings("unchecked")
	public <T extends SavedData> T get(final SavedData.Factory<T> factory, final String name)
	{
		SavedData data = this.cache.get(name);
		if(data == null && this.saved.containsKey(name))
		{
			data = factory.deserializer().apply(this.saved.get(name).getCompound("data").copy(), this.registries);
			this.cache.put(name, data);
		}
		return (T) data;
	}

	public void set(final String name, final SavedData data)
	{
		this.cache.put(name, data);
	}

	/** Saves every dirty entry as NBT. */
	public void save()
	{
		this.cache.forEach((name, data) ->
		{
			if(data.isDirty())
			{
				CompoundTag tag = new CompoundTag();
				tag.put("data", data.save(new CompoundTag(), this.registries));
				this.saved.put(name, tag);
				data.setDirty(false);
			}
		});
	}

	/** Stand-in: saves, then forgets the live entries so that the next look-up reads the saved NBT, as after a restart. */
	public void reload()
	{
		this.save();
		this.cache.clear();
	}
}
