// Stand-in for Minecraft's ResourceLocation: a namespaced id "namespace:path".
package net.minecraft.resources;

import javax.annotation.Nullable;

public final class ResourceLocation
{
	public static final String DEFAULT_NAMESPACE = "minecraft";

	private final String namespace;
	private final String path;

	private ResourceLocation(final String namespace, final String path)
	{
		this.namespace = namespace;
		this.path = path;
	}

	public static ResourceLocation fromNamespaceAndPath(final String namespace, final String path)
	{
		ResourceLocation id = tryBuild(namespace, path);
		// Throws IllegalArgumentException here, while Minecraft throws its own
		// ResourceLocationException, so a catch for that type would not match.
		if(id == null)
			throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
		return id;
	}

	public static ResourceLocation withDefaultNamespace(final String path)
	{
		return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
	}

	/** Parses "namespace:path", or a bare path in the minecraft namespace; throws on invalid characters. */
	public static ResourceLocation parse(final String id)
	{
		ResourceLocation parsed = tryParse(id);
		if(parsed == null)
			throw new IllegalArgumentException("Invalid resource location: " + id);
		return parsed;
	}

	@Nullable
	public static ResourceLocation tryParse(final String id)
	{
		int colon = id.indexOf(':');
		return colon < 0 ? tryBuild(DEFAULT_NAMESPACE, id) : tryBuild(colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon), id.substring(colon + 1));
	}

	@Nullable
	private static ResourceLocation tryBuild(final String namespace, final String path)
	{
		return valid(namespace, false) && valid(path, true) ? new ResourceLocation(namespace, path) : null;
	}

	/** Whether the character may appear in an id (the slash only in the path). */
	public static boolean isAllowedInResourceLocation(final char c)
	{
		return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || c == '/' || c == ':';
	}

	private static boolean valid(final String s, final boolean path)
	{
		// An empty namespace is rejected here, while Minecraft's namespace check accepts an empty
		// string.
		if(s.isEmpty() && !path)
			return false;
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if(c == ':' || c == '/' && !path || !isAllowedInResourceLocation(c))
				return false;
		}
		return true;
	}

	public String getNamespace() { return this.namespace; }
	public String getPath() { return this.path; }

	@Override
	public boolean equals(final Object o)
	{
		return o instanceof ResourceLocation id && id.namespace.equals(this.namespace) && id.path.equals(this.path);
	}

	@Override
	public int hashCode() { return 31 * this.namespace.hashCode() + this.path.hashCode(); }

	@Override
	public String toString() { return this.namespace + ":" + this.path; }
}
