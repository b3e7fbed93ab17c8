// Stand-in for FML's ModConfig: a registered config spec of one mod.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig
{
	private final Type type;
	private final ModConfigSpec spec;

	public ModConfig(final Type type, final ModConfigSpec spec)
	{
		this.type = type;
		this.spec = spec;
	}

	public Type getType()
	{
		return this.type;
	}

	public ModConfigSpec getSpec()
	{
		return this.spec;
	}

	public enum Type
	{
		COMMON, CLIENT, SERVER, STARTUP
	}
}
