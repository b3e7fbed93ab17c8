package ralderia.locks.common.steel;

import com.mojang.serialization.MapCodec;

import java.util.Collection;
import java.util.List;

import ralderia.locks.Locks;
import ralderia.locks.common.config.LocksServerConfig;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Holds for recipes made with the mod's native steel: always in FORCE_NATIVE, never in
 * EXTERNAL_ONLY, and in AUTO only while no other mod provides steel through the common steel tags.
 * Before the server config loads, its default applies.
 */
public final class NativeSteelCondition implements ICondition
{
	public static final ResourceLocation NAME = Locks.id("native_steel");
	public static final NativeSteelCondition INSTANCE = new NativeSteelCondition();
	public static final MapCodec<NativeSteelCondition> CODEC = MapCodec.unit(INSTANCE);

	private NativeSteelCondition() {}

	@Override
	public boolean test(final IContext context)
	{
		SteelMaterialMode mode = LocksServerConfig.SPEC.isLoaded() ? LocksServerConfig.STEEL_MATERIAL_MODE.get() : LocksServerConfig.STEEL_MATERIAL_MODE.getDefault();
		return switch(mode)
		{
			case FORCE_NATIVE -> true;
			case EXTERNAL_ONLY -> false;
			case AUTO -> !external(new Tags(ids(context, "ingots/steel"), ids(context, "nuggets/steel"), ids(context, "ores/steel")));
		};
	}

	/** Whether any steel entry comes from outside this mod. */
	private static boolean external(final SteelTagView view)
	{
		for(Collection<ResourceLocation> entries : List.of(view.ingots(), view.nuggets(), view.ores()))
			for(ResourceLocation id : entries)
				if(!"locks".equals(id.getNamespace()))
					return true;
		return false;
	}

	private static Collection<ResourceLocation> ids(final IContext context, final String path)
	{
		return context.getTag(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", path))).stream()
				.map(holder -> holder.unwrapKey().map(key -> key.location()).orElse(null))
				.filter(id -> id != null).toList();
	}

	private record Tags(Collection<ResourceLocation> ingots, Collection<ResourceLocation> nuggets,
			Collection<ResourceLocation> ores) implements SteelTagView {}

	@Override
	public MapCodec<? extends ICondition> codec()
	{
		return CODEC;
	}
}
