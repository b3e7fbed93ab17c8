// Stand-in for Minecraft's PackRepository: the ids of the data packs the server has selected.
package net.minecraft.server.packs.repository;

import java.util.*;

public class PackRepository
{
	private List<String> selected;

	public PackRepository(final Collection<String> selected)
	{
		this.selected = List.copyOf(selected);
	}

	public Collection<String> getSelectedIds() { return this.selected; }

	public void setSelected(final Collection<String> ids) { this.selected = List.copyOf(ids); }
}
