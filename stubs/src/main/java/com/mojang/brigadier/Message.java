// Stand-in for brigadier's Message: only what the mod calls.
package com.mojang.brigadier;

public interface Message
{
	String getString();
}
