// Stand-in for ManyIdeas' door "opened_by" setting: only what Locks' door compatibility reads.
package de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.doors;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum OpenedBy implements StringRepresentable
{
	HAND_AND_REDSTONE, HAND, REDSTONE, NOTHING;

	@Override
	public String getSerializedName()
	{
		return this.name().toLowerCase(Locale.ROOT);
	}

	public boolean byHand()
	{
		return this == HAND_AND_REDSTONE || this == HAND;
	}

	public boolean byRedstone()
	{
		return this == HAND_AND_REDSTONE || this == REDSTONE;
	}
}
