// Stand-in for Minecraft's MutableComponent: a literal or translatable text with styles and appended siblings.
package net.minecraft.network.chat;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import java.util.regex.*;

import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component
{
	private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

	/** The literal text, or the translation key when args is not null. */
	private final String text;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();
	private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

	MutableComponent(final String text, final Object[] args)
	{
		this.text = text;
		this.args = args;
	}

	public MutableComponent append(final String text)
	{
		return append(Component.literal(text));
	}

	public MutableComponent append(final Component sibling)
	{
		this.siblings.add(sibling);
		return this;
	}

	public MutableComponent withStyle(final ChatFormatting... formats)
	{
		Collections.addAll(this.style, formats);
		return this;
	}

	public MutableComponent withStyle(final ChatFormatting format)
	{
		this.style.add(format);
		return this;
	}

	public Set<ChatFormatting> getStyle() { return Collections.unmodifiableSet(this.style); }

	@Override
	public String getString()
	{
		StringBuilder out = new StringBuilder(this.args == null ? this.text : translate());
		for(Component sibling : this.siblings)
			out.append(sibling.getString());
		return out.toString();
	}

	/** Fills %s, %d and %1$s style slots with the arguments; an unknown key renders as itself. */
	private String translate()
	{
		String format = Lang.EN_US.getOrDefault(this.text, this.text);
		Matcher m = FORMAT.matcher(format);
		StringBuilder out = new StringBuilder();
		int next = 0;
		while(m.find())
		{
			String arg;
			if(m.group(2).equals("%"))
				arg = "%";
			else
			{
				// Any letter, such as %d, takes an argument here, while Minecraft's translations
				// accept only %s and %%.
				int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
				Object value = index >= 0 && index < this.args.length ? this.args[index] : null;
				arg = value instanceof Component c ? c.getString() : String.valueOf(value);
			}
			m.appendReplacement(out, Matcher.quoteReplacement(arg));
		}
		return m.appendTail(out).toString();
	}

	@Override
	public String toString() { return getString(); }

	/** Every assets/<namespace>/lang/en_us.json on the class path, read once. */
	private static final class Lang
	{
		/**
		 * Only en_us files are read, so text is always English here, whereas a Minecraft client
		 * renders in its selected language.
		 */
		static final Map<String, String> EN_US = load();

		private static Map<String, String> load()
		{
			Map<String, String> map = new HashMap<>();
			try
			{
				for(URL root : Collections.list(MutableComponent.class.getClassLoader().getResources("assets")))
				{
					if("file".equals(root.getProtocol()))
					{
						try(DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(root.toURI())))
						{
							for(Path namespace : namespaces)
							{
								Path file = namespace.resolve("lang/en_us.json");
								if(Files.isRegularFile(file))
									try(InputStream in = Files.newInputStream(file)) { read(in, map); }
							}
						}
					}
					else if(root.openConnection() instanceof JarURLConnection connection)
					{
						connection.setUseCaches(false);
						try(JarFile jar = connection.getJarFile())
						{
							for(JarEntry entry : Collections.list(jar.entries()))
								if(entry.getName().matches("assets/[^/]+/lang/en_us\\.json"))
									try(InputStream in = jar.getInputStream(entry)) { read(in, map); }
						}
					}
				}
			}
			catch(IOException e)
			{
				throw new UncheckedIOException(e);
			}
			catch(URISyntaxException e)
			{
				throw new IllegalStateException(e);
			}
			return map;
		}

		private static void read(final InputStream in, final Map<String, String> map)
		{
			JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
					.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
		}
	}
}
