// Stand-in for Minecraft's Component: chat text, rendered as plain text through the lang files.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message
{
	/** The text with translations resolved and siblings appended, without styles. */
	@Override
	String getString();

	static MutableComponent literal(final String text)
	{
		return new MutableComponent(text, null);
	}

	static MutableComponent translatable(final String key)
	{
		return new MutableComponent(key, new Object[0]);
	}

	static MutableComponent translatable(final String key, final Object... args)
	{
		return new MutableComponent(key, args);
	}

	static MutableComponent empty()
	{
		return literal("");
	}
}
