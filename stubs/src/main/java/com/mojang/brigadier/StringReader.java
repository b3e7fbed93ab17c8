// Stand-in for brigadier's StringReader: a cursor over the command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader
{
	private final String string;
	private int cursor;

	public StringReader(final String string)
	{
		this.string = string;
	}

	public String getString() { return this.string; }
	public int getCursor() { return this.cursor; }
	public void setCursor(final int cursor) { this.cursor = cursor; }
	public String getRemaining() { return this.string.substring(this.cursor); }
	public boolean canRead() { return this.cursor < this.string.length(); }
	public char peek() { return this.string.charAt(this.cursor); }
	public char read() { return this.string.charAt(this.cursor++); }
	public void skip() { this.cursor++; }

	/** Reads up to the next space (or the end). */
	public String readUnquotedString()
	{
		int start = this.cursor;
		// Stops only at a space or the end of input. Brigadier's reader also stops at any
		// character other than letters, digits, '_', '-', '.' and '+'.
		while(canRead() && peek() != ' ')
			this.cursor++;
		return this.string.substring(start, this.cursor);
	}

	public int readInt() throws CommandSyntaxException
	{
		int start = this.cursor;
		String s = readUnquotedString();
		try
		{
			return Integer.parseInt(s);
		}
		catch(NumberFormatException e)
		{
			this.cursor = start;
			throw error("Invalid integer '" + s + "'");
		}
	}

	public double readDouble() throws CommandSyntaxException
	{
		int start = this.cursor;
		String s = readUnquotedString();
		try
		{
			return Double.parseDouble(s);
		}
		catch(NumberFormatException e)
		{
			this.cursor = start;
			throw error("Invalid double '" + s + "'");
		}
	}

	/** An error pointing at the current cursor. */
	public CommandSyntaxException error(final String text)
	{
		return new CommandSyntaxException(new LiteralMessage(text), this.cursor);
	}
}
