package ralderia.locks.common.enchantment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An immutable view of the Locks enchantment policy, constructed with defensive copies and validated once at build
 * time; invalid values fall back to defaults and are reported through {@link #diagnostics()}.
 *
 * <p>Free of Minecraft and config types. All live access goes through a {@code volatile} reference on
 * {@link EnchantmentPolicy}, so a reload publishes a fully formed copy: a reader that already obtained the old
 * reference keeps a self-consistent old generation for the rest of its operation.
 */
public final class EnchantmentPolicySnapshot
{
	public static final double MIN_MULTIPLIER = 0.0D;
	public static final double MAX_MULTIPLIER = 100.0D;

	/**
	 * Cached once rather than calling values(), which clones on every call. The array lengths
	 * follow the enums, so adding a constant widens every table.
	 */
	private static final LocksEnchantmentKind[] KINDS = LocksEnchantmentKind.values();
	private static final AcquisitionSource[] SOURCES = AcquisitionSource.values();

	/**
	 * Must stay below KINDS and SOURCES. The Builder's field initialisers read their lengths,
	 * which would still be null if this ran first.
	 */
	public static final EnchantmentPolicySnapshot DEFAULTS = builder().build();

	private final boolean master;
	private final boolean[] individual;
	private final boolean[] sourceEnabled;
	private final double[] sourceMultiplier;
	private final double[] kindMultiplier;
	private final double traderLockEnchantChance;
	private final List<String> diagnostics;

	private EnchantmentPolicySnapshot(Builder builder, List<String> diagnostics)
	{
		this.master = builder.master;
		// Clones mean a later change to the builder cannot reach a published snapshot.
		this.individual = builder.individual.clone();
		this.sourceEnabled = builder.sourceEnabled.clone();
		this.sourceMultiplier = builder.sourceMultiplier.clone();
		this.kindMultiplier = builder.kindMultiplier.clone();
		this.traderLockEnchantChance = builder.traderLockEnchantChance;
		this.diagnostics = List.copyOf(diagnostics);
	}

	public boolean isMasterEnabled()
	{
		return this.master;
	}

	/** Effective presence: the master and the individual switch must both be on. */
	public boolean isEnabled(LocksEnchantmentKind kind)
	{
		return this.master && this.individual[kind.ordinal()];
	}

	public boolean isSourceEnabled(AcquisitionSource source)
	{
		return this.sourceEnabled[source.ordinal()];
	}

	public double sourceMultiplier(AcquisitionSource source)
	{
		return this.sourceMultiplier[source.ordinal()];
	}

	public double kindMultiplier(LocksEnchantmentKind kind)
	{
		return this.kindMultiplier[kind.ordinal()];
	}

	public double traderLockEnchantChance()
	{
		return this.traderLockEnchantChance;
	}

	/** The factor an enchantment of {@code kind} carries on {@code source}'s candidate list; {@code 0} removes it. */
	public double acquisitionFactor(AcquisitionSource source, LocksEnchantmentKind kind)
	{
		// A disabled kind or source gives exactly zero whatever the multipliers. Otherwise source
		// 2.0 and kind 0.5 give 1.0.
		if(!this.isEnabled(kind) || !this.isSourceEnabled(source)) return 0.0D;
		return this.sourceMultiplier(source) * this.kindMultiplier(kind);
	}

	/** {@code baselineWeight} scaled by the acquisition factor. */
	public double effectiveWeight(AcquisitionSource source, LocksEnchantmentKind kind, double baselineWeight)
	{
		return baselineWeight * this.acquisitionFactor(source, kind);
	}

	/** {@code true} when the source is enabled and neither its multiplier nor any kind multiplier differs from 1.0. */
	public boolean isIdentity(AcquisitionSource source)
	{
		// Every kind multiplier is checked, so one kind set off 1.0 makes every source
		// non-identity.
		if(!this.isSourceEnabled(source) || this.sourceMultiplier(source) != 1.0D) return false;
		for(double multiplier : this.kindMultiplier)
		{
			if(multiplier != 1.0D) return false;
		}
		return true;
	}

	/**
	 * Whether two snapshots agree on every enchantment's <em>presence</em>. Multiplier-only edits are not compared.
	 */
	public boolean sameEffects(EnchantmentPolicySnapshot other)
	{
		// null compares as different, so publishing against a null previous snapshot would bump
		// the epoch.
		if(other == null) return false;
		for(LocksEnchantmentKind kind : KINDS)
		{
			if(this.isEnabled(kind) != other.isEnabled(kind)) return false;
		}
		return true;
	}

	public List<String> diagnostics()
	{
		return this.diagnostics;
	}

	@Override
	public String toString()
	{
		List<String> disabled = new ArrayList<>();
		for(LocksEnchantmentKind kind : KINDS)
		{
			// The kinds listed are the effectively disabled ones, so master off lists every kind.
			if(!this.isEnabled(kind)) disabled.add(kind.id);
		}
		return "EnchantmentPolicy{master=" + this.master + ", disabled=" + disabled
				+ ", sources=" + Arrays.toString(this.sourceEnabled)
				+ ", sourceMultipliers=" + Arrays.toString(this.sourceMultiplier)
				+ ", weightMultipliers=" + Arrays.toString(this.kindMultiplier)
				+ ", traderLockEnchantChance=" + this.traderLockEnchantChance + "}";
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		/**
		 * These defaults are exactly what DEFAULTS and reset() publish.
		 */
		private boolean master = true;
		private final boolean[] individual = filled(KINDS.length, true);
		private final boolean[] sourceEnabled = filled(SOURCES.length, true);
		private final double[] sourceMultiplier = filled(SOURCES.length, 1.0D);
		private final double[] kindMultiplier = filled(KINDS.length, 1.0D);
		private double traderLockEnchantChance = 1.0D;
		private final List<String> diagnostics = new ArrayList<>();

		private Builder() {}

		public Builder master(boolean enabled)
		{
			this.master = enabled;
			return this;
		}

		public Builder enabled(LocksEnchantmentKind kind, boolean enabled)
		{
			this.individual[kind.ordinal()] = enabled;
			return this;
		}

		public Builder sourceEnabled(AcquisitionSource source, boolean enabled)
		{
			this.sourceEnabled[source.ordinal()] = enabled;
			return this;
		}

		public Builder sourceMultiplier(AcquisitionSource source, double multiplier)
		{
			this.sourceMultiplier[source.ordinal()] = validMultiplier(
					"Enchantments.Acquisition." + source.id + ".Appearance Multiplier", multiplier);
			return this;
		}

		public Builder kindMultiplier(LocksEnchantmentKind kind, double multiplier)
		{
			this.kindMultiplier[kind.ordinal()] = validMultiplier(
					"Enchantments.Acquisition.Acquisition Weight Multipliers." + kind.label, multiplier);
			return this;
		}

		/**
		 * Probability-valued, so bounded to {@code [0, 1]} rather than the shared multiplier range.
		 */
		public Builder traderLockEnchantChance(double chance)
		{
			// NaN and infinities fail isFinite. A rejected value leaves the field as it was.
			if(Double.isFinite(chance) && chance >= 0.0D && chance <= 1.0D) this.traderLockEnchantChance = chance;
			else this.diagnostics.add("Enchantments.Acquisition.wandering_trader_locks.Lock Enchant Chance = "
					+ chance + " is not a probability in [0, 1]; using 1.0");
			return this;
		}

		private double validMultiplier(String key, double value)
		{
			// Both bounds are inclusive. Zero is accepted and removes the kind, and 100 is the
			// largest value kept.
			if(Double.isFinite(value) && value >= MIN_MULTIPLIER && value <= MAX_MULTIPLIER) return value;
			this.diagnostics.add(key + " = " + value + " is not a finite multiplier in ["
					+ MIN_MULTIPLIER + ", " + MAX_MULTIPLIER + "]; using 1.0");
			return 1.0D;
		}

		public EnchantmentPolicySnapshot build()
		{
			// The constructor copies this list, so later builder calls do not alter the snapshot's
			// diagnostics.
			return new EnchantmentPolicySnapshot(this, this.diagnostics);
		}

		private static boolean[] filled(int length, boolean value)
		{
			boolean[] array = new boolean[length];
			Arrays.fill(array, value);
			return array;
		}

		private static double[] filled(int length, double value)
		{
			double[] array = new double[length];
			Arrays.fill(array, value);
			return array;
		}
	}
}
