// The stand-in host's class loader, installed as the system class loader
// (-Djava.system.class.loader=net.neoforged.fml.loading.HostClassLoader). It defines the host's
// stand-in classes, the mods' classes and ralderia.locks itself child-first and passes their bytes
// through sponge-mixin's transformer, with the configs that the mods.toml files name.
package net.neoforged.fml.loading;

import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class HostClassLoader extends ClassLoader
{
	public static final String MODS_TOML = "META-INF/neoforge.mods.toml";

	/** Classes of the loader itself, which the parent defines. */
	private static final Set<String> INFRASTRUCTURE = Set.of(HostClassLoader.class.getName(), "net.neoforged.fml.loading.HostMixinService", "net.neoforged.fml.loading.HostGlobalPropertyService");

	static HostClassLoader instance;

	/** URL prefixes of the class path roots whose classes this loader defines: the stand-ins and every mod. */
	private final List<String> roots = new ArrayList<>();

	private volatile IMixinTransformer transformer;

	private boolean booting;

	public HostClassLoader(final ClassLoader parent)
	{
		super(parent);
		instance = this;
		String self = HostClassLoader.class.getName().replace('.', '/') + ".class";
		this.roots.add(root(parent.getResource(self), self));
		for(URL toml : modsTomls(parent))
			this.roots.add(root(toml, MODS_TOML));
	}

	private static String root(final URL url, final String path)
	{
		String s = url.toString();
		return s.substring(0, s.length() - path.length());
	}

	public static List<URL> modsTomls(final ClassLoader loader)
	{
		try
		{
			return Collections.list(loader.getResources(MODS_TOML));
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private boolean hosted(final String name)
	{
		int nested = name.indexOf('$');
		if(name.startsWith("java.") || name.startsWith("net.neoforged.bus.") || INFRASTRUCTURE.contains(nested < 0 ? name : name.substring(0, nested)))
			return false;
		if(name.startsWith("ralderia.locks."))
			return true;
		URL url = getParent().getResource(name.replace('.', '/') + ".class");
		return url != null && this.roots.stream().anyMatch(url.toString()::startsWith);
	}

	@Override
	protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException
	{
		if(!hosted(name))
			return super.loadClass(name, resolve);
		synchronized(getClassLoadingLock(name))
		{
			Class<?> c = findLoadedClass(name);
			if(c == null)
			{
				byte[] bytes;
				try(InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class"))
				{
					if(in == null)
						throw new ClassNotFoundException(name);
					bytes = in.readAllBytes();
				}
				catch(IOException e)
				{
					throw new ClassNotFoundException(name, e);
				}
				IMixinTransformer mixin = transformer();
				if(mixin != null)
					bytes = mixin.transformClassBytes(name, name, bytes);
				c = defineClass(name, bytes, 0, bytes.length);
			}
			if(resolve)
				resolveClass(c);
			return c;
		}
	}

	/** Boots sponge-mixin once, before the first class is defined; null while it boots. */
	private synchronized IMixinTransformer transformer()
	{
		if(this.transformer != null || this.booting)
			return this.transformer;
		this.booting = true;
		MixinBootstrap.init();
		try
		{
			for(URL toml : modsTomls(getParent()))
				for(Map<String, String> table : tomlTables(toml))
					if("mixins".equals(table.get("[]")))
						Mixins.addConfiguration(table.get("config"));
			// gotoPhase is package-private; launchers move the environment on reflectively.
			Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
			gotoPhase.setAccessible(true);
			gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
			gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		}
		catch(ReflectiveOperationException e)
		{
			throw new IllegalStateException("Could not start the mixin environment", e);
		}
		return this.transformer = ((HostMixinService)MixinService.getService()).createTransformer();
	}

	/**
	 * A small TOML reader for mods.toml: one map per table (the header under the key "[]", "" for
	 * the top level) holding the plain keys with their values unquoted.
	 */
	public static List<Map<String, String>> tomlTables(final URL url)
	{
		List<Map<String, String>> tables = new ArrayList<>();
		Map<String, String> table = new HashMap<>(Map.of("[]", ""));
		tables.add(table);
		String closing = null;
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)))
		{
			for(String line; (line = reader.readLine()) != null;)
			{
				line = line.strip();
				if(closing != null)
				{
					if(line.contains(closing))
						closing = null;
				}
				else if(line.startsWith("["))
					tables.add(table = new HashMap<>(Map.of("[]", line.replaceAll("[\\[\\]]", "").strip())));
				else if(!line.startsWith("#") && line.contains("="))
				{
					String value = line.substring(line.indexOf('=') + 1).strip();
					if(value.startsWith("'''") || value.startsWith("\"\"\""))
					{
						// A multi-line string is skipped up to its closing quotes.
						if(value.length() < 6 || !value.endsWith(value.substring(0, 3)))
							closing = value.substring(0, 3);
						continue;
					}
					if(value.startsWith("\"") || value.startsWith("'"))
						value = value.substring(1, value.indexOf(value.charAt(0), 1));
					table.put(line.substring(0, line.indexOf('=')).strip(), value);
				}
			}
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return tables;
	}
}
