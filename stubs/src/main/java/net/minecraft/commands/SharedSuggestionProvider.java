// Stand-in for Minecraft's SharedSuggestionProvider: only what the mod calls.
package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.*;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider
{
	/** Suggests each id whose full form or path starts with the text typed so far. */
	static CompletableFuture<Suggestions> suggestResource(final Iterable<ResourceLocation> ids, final SuggestionsBuilder builder)
	{
		String typed = builder.getRemaining();
		for(ResourceLocation id : ids)
			if(id.toString().startsWith(typed) || id.getPath().startsWith(typed))
				builder.suggest(id.toString());
		return builder.buildFuture();
	}
}
