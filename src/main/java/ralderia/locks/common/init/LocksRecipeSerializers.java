/*
 * Registers the serializer for the key pairing recipe. SimpleCraftingRecipeSerializer builds a
 * KeyPairing from its crafting book category alone, so the recipe data gives KeyPairing nothing
 * else.
 */
package ralderia.locks.common.init;

import ralderia.locks.common.recipe.KeyPairing;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LocksRecipeSerializers
{
	public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "locks");

	/** Named by the "type" of data/locks/recipe/key_pairing.json. */
	public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<KeyPairing>> KEY_PAIRING =
			RECIPE_SERIALIZERS.register("key_pairing", () -> new SimpleCraftingRecipeSerializer<>(KeyPairing::new));

	private LocksRecipeSerializers() {}

	/**
	 * Binds the serializer to the mod event bus. KeyPairing.getSerializer calls get() on
	 * KEY_PAIRING, which fails if this has not run.
	 */
	public static void register(final IEventBus modBus)
	{
		RECIPE_SERIALIZERS.register(modBus);
	}
}
