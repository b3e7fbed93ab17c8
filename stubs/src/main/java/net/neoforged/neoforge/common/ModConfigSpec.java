// Stand-in for NeoForge's ModConfigSpec: values hold their defaults once the host loads the spec,
// and set() changes them (the host's stand-in for editing the config file).
package net.neoforged.neoforge.common;

import java.util.*;
import java.util.function.*;

public class ModConfigSpec
{
	private final List<ConfigValue<?>> values;
	private boolean loaded;

	private ModConfigSpec(final List<ConfigValue<?>> values)
	{
		this.values = values;
		for(ConfigValue<?> value : values)
			value.spec = this;
	}

	public boolean isLoaded()
	{
		return this.loaded;
	}

	/** Host: loads every value with its default. */
	public void load()
	{
		for(ConfigValue<?> value : this.values)
			value.reset();
		this.loaded = true;
	}

	/** Host: the config is unloaded when the server stops. */
	public void unload()
	{
		this.loaded = false;
	}

	public static class Builder
	{
		private final List<ConfigValue<?>> values = new ArrayList<>();

		/**
		 * The text is dropped here, whereas NeoForge attaches it to the next value defined.
		 */
		public Builder comment(final String... comment)
		{
			return this;
		}

		private <V extends ConfigValue<?>> V add(final V value)
		{
			this.values.add(value);
			return value;
		}

		public <T> ConfigValue<T> define(final String path, final T defaultValue)
		{
			return add(new ConfigValue<>(path, defaultValue));
		}

		public BooleanValue define(final String path, final boolean defaultValue)
		{
			return add(new BooleanValue(path, defaultValue));
		}

		/**
		 * Here and in the double overload, min and max are ignored, so values are never
		 * range-checked, whereas NeoForge corrects a loaded value outside the range.
		 */
		public IntValue defineInRange(final String path, final int defaultValue, final int min, final int max)
		{
			return add(new IntValue(path, defaultValue));
		}

		public DoubleValue defineInRange(final String path, final double defaultValue, final double min, final double max)
		{
			return add(new DoubleValue(path, defaultValue));
		}

		public <V extends Enum<V>> EnumValue<V> defineEnum(final String path, final V defaultValue)
		{
			return add(new EnumValue<>(path, defaultValue));
		}

		/**
		 * Here and in defineListAllowEmpty the element validator is ignored, whereas NeoForge
		 * rejects list elements it fails.
		 */
		public <T> ConfigValue<List<? extends T>> defineList(final String path, final List<? extends T> defaultValue, final Predicate<Object> elementValidator)
		{
			return add(new ConfigValue<>(path, defaultValue));
		}

		public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(final String path, final List<? extends T> defaultValue, final Predicate<Object> elementValidator)
		{
			return add(new ConfigValue<>(path, defaultValue));
		}

		public ModConfigSpec build()
		{
			return new ModConfigSpec(List.copyOf(this.values));
		}
	}

	public static class ConfigValue<T> implements Supplier<T>
	{
		private final String path;
		private final T defaultValue;
		private ModConfigSpec spec;
		private T value;

		ConfigValue(final String path, final T defaultValue)
		{
			this.path = path;
			this.defaultValue = defaultValue;
		}

		private void reset()
		{
			this.value = this.defaultValue;
		}

		@Override
		public T get()
		{
			if(this.spec == null || !this.spec.isLoaded())
				throw new IllegalStateException("Cannot get config value before config is loaded: " + this.path);
			return this.value;
		}

		public T getDefault()
		{
			return this.defaultValue;
		}

		public void set(final T value)
		{
			this.value = value;
		}

		/** Host: the spec this value belongs to. */
		public ModConfigSpec getSpec()
		{
			return this.spec;
		}
	}

	public static class BooleanValue extends ConfigValue<Boolean>
	{
		BooleanValue(final String path, final Boolean defaultValue)
		{
			super(path, defaultValue);
		}
	}

	public static class IntValue extends ConfigValue<Integer>
	{
		IntValue(final String path, final Integer defaultValue)
		{
			super(path, defaultValue);
		}
	}

	public static class DoubleValue extends ConfigValue<Double>
	{
		DoubleValue(final String path, final Double defaultValue)
		{
			super(path, defaultValue);
		}
	}

	public static class EnumValue<T extends Enum<T>> extends ConfigValue<T>
	{
		EnumValue(final String path, final T defaultValue)
		{
			super(path, defaultValue);
		}
	}
}
