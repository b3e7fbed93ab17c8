// Stand-in for brigadier's LiteralMessage: a plain text message for the dispatcher's own errors.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message
{
}
