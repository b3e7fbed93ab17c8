// Stand-in for brigadier's SuggestionsBuilder: collects completions for the text being typed.
package com.mojang.brigadier.suggestion;

import java.util.*;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder
{
	private final String remaining;
	private final List<String> result = new ArrayList<>();

	public SuggestionsBuilder(final String input, final int start)
	{
		this.remaining = input.substring(start);
	}

	public String getRemaining() { return this.remaining; }

	public SuggestionsBuilder suggest(final String text)
	{
		if(!text.equals(this.remaining))
			this.result.add(text);
		return this;
	}

	public Suggestions build()
	{
		// Keeps order and duplicates; brigadier drops duplicates and sorts ignoring case.
		return new Suggestions(List.copyOf(this.result));
	}

	public CompletableFuture<Suggestions> buildFuture()
	{
		return CompletableFuture.completedFuture(build());
	}
}
