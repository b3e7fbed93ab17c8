// Stand-in for Catnip's Pointing (Create's library): the way a mechanical crafter points.
package net.createmod.catnip.math;

public enum Pointing
{
	LEFT
}
