// Stand-in for brigadier's Suggestions: the suggested completions as plain text.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList)
{
}
