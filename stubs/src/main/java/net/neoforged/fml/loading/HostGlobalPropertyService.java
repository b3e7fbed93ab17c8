// The stand-in host's global property service for sponge-mixin: a plain map.
package net.neoforged.fml.loading;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.*;

public class HostGlobalPropertyService implements IGlobalPropertyService
{
	private record Key(String name) implements IPropertyKey {}

	private final Map<IPropertyKey, Object> properties = new ConcurrentHashMap<>();

	@Override
	public IPropertyKey resolveKey(final String name)
	{
		return new Key(name);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(final IPropertyKey key)
	{
		return (T)this.properties.get(key);
	}

	@Override
	public void setProperty(final IPropertyKey key, final Object value)
	{
		this.properties.put(key, value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(final IPropertyKey key, final T defaultValue)
	{
		return (T)this.properties.getOrDefault(key, defaultValue);
	}

	@Override
	public String getPropertyString(final IPropertyKey key, final String defaultValue)
	{
		Object value = this.properties.get(key);
		return value != null ? value.toString() : defaultValue;
	}
}
