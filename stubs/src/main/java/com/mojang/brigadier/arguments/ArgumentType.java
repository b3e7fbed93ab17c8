// Stand-in for brigadier's ArgumentType: only what the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T>
{
	/** Reads the argument from the reader, leaving the cursor right after it. */
	T parse(StringReader reader) throws CommandSyntaxException;
}
