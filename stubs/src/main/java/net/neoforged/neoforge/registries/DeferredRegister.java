// Stand-in for NeoForge's DeferredRegister: entries are added to the registry when the host posts
// RegisterEvent on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.*;
import java.util.function.*;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T>
{
	private final ResourceKey<? extends Registry<T>> registryKey;
	private final String namespace;
	private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

	protected DeferredRegister(final ResourceKey<? extends Registry<T>> registryKey, final String namespace)
	{
		this.registryKey = registryKey;
		this.namespace = namespace;
	}

	public static <T> DeferredRegister<T> create(final Registry<T> registry, final String namespace)
	{
		return new DeferredRegister<>(registry.key(), namespace);
	}

	public static <T> DeferredRegister<T> create(final ResourceKey<? extends Registry<T>> key, final String namespace)
	{
		return new DeferredRegister<>(key, namespace);
	}

	public static Items createItems(final String namespace)
	{
		return new Items(namespace);
	}

	public static DataComponents createDataComponents(final ResourceKey<Registry<DataComponentType<?>>> key, final String namespace)
	{
		return new DataComponents(key, namespace);
	}

	public <I extends T> DeferredHolder<T, I> register(final String name, final Supplier<? extends I> supplier)
	{
		DeferredHolder<T, I> holder = createHolder(ResourceKey.create(this.registryKey, ResourceLocation.fromNamespaceAndPath(this.namespace, name)));
		// A second entry under a name already used is kept beside the first, and nothing stops
		// registering after RegisterEvent has fired; NeoForge's DeferredRegister throws in both
		// cases.
		this.entries.put(holder, supplier);
		return holder;
	}

	protected <I extends T> DeferredHolder<T, I> createHolder(final ResourceKey<T> key)
	{
		return new DeferredHolder<>(key);
	}

	public void register(final IEventBus bus)
	{
		// A second call adds a second listener; NeoForge's DeferredRegister throws when it is
		// registered to an event bus more than once.
		bus.addListener(RegisterEvent.class, this::addEntries);
	}

	private void addEntries(final RegisterEvent event)
	{
		Registry<T> registry = event.getRegistry(this.registryKey);
		if(registry == null)
			return;
		this.entries.forEach((holder, supplier) ->
		{
			T value = supplier.get();
			Registry.register(registry, holder.getId(), value);
			holder.bind(value);
		});
	}

	public static class Items extends DeferredRegister<Item>
	{
		protected Items(final String namespace)
		{
			super(Registries.ITEM, namespace);
		}

		@Override
		public <I extends Item> DeferredItem<I> register(final String name, final Supplier<? extends I> supplier)
		{
			return (DeferredItem<I>)super.register(name, supplier);
		}

		@Override
		protected <I extends Item> DeferredItem<I> createHolder(final ResourceKey<Item> key)
		{
			return new DeferredItem<>(key);
		}

		public <I extends Item> DeferredItem<I> registerItem(final String name, final Function<Item.Properties, ? extends I> factory)
		{
			return register(name, () -> factory.apply(new Item.Properties()));
		}

		public DeferredItem<Item> registerSimpleItem(final String name)
		{
			return registerItem(name, Item::new);
		}
	}

	public static class DataComponents extends DeferredRegister<DataComponentType<?>>
	{
		protected DataComponents(final ResourceKey<? extends Registry<DataComponentType<?>>> key, final String namespace)
		{
			super(key, namespace);
		}

		public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(final String name, final UnaryOperator<DataComponentType.Builder<D>> builder)
		{
			return register(name, () -> builder.apply(DataComponentType.builder()).build());
		}
	}
}
