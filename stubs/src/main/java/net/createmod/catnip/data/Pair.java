// Stand-in for Catnip's Pair (Create's library): two values, equal when both are.
package net.createmod.catnip.data;

public record Pair<F, S>(F first, S second)
{
	public static <F, S> Pair<F, S> of(final F first, final S second)
	{
		return new Pair<>(first, second);
	}

	public F getFirst()
	{
		return this.first;
	}

	public S getSecond()
	{
		return this.second;
	}
}
