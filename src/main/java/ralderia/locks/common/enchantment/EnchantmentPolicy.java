package ralderia.locks.common.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import ralderia.locks.Locks;
import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.init.LocksEnchantments;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.Weight;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/**
 * The one place that answers every enchantment-policy question.
 *
 * <p>Derived from the {@linkplain EnchantmentPolicySnapshot published snapshot}, never read from the config spec
 * directly, so every decision is made against one coherent generation.
 */
public final class EnchantmentPolicy
{
	/** The snapshot every decision is made against. Replaced wholesale, never mutated. */
	private static volatile EnchantmentPolicySnapshot current = EnchantmentPolicySnapshot.DEFAULTS;

	/** Bumped whenever a published snapshot changes the presence of any enchantment. */
	private static final AtomicInteger EPOCH = new AtomicInteger();

	/** Maps the registry key of every Locks enchantment to its kind. */
	private static final Map<ResourceKey<Enchantment>, LocksEnchantmentKind> KINDS = buildKinds();

	/**
	 * The lexically enclosing acquisition source, per thread. A deque, so nested scopes restore the outer one.
	 */
	private static final ThreadLocal<ArrayDeque<AcquisitionSource>> SCOPE = ThreadLocal.withInitial(ArrayDeque::new);

	private EnchantmentPolicy() {}

	/**
	 * Callers that make several reads should keep this one reference, so that all of them see a
	 * single generation.
	 */
	public static EnchantmentPolicySnapshot snapshot()
	{
		return current;
	}

	/**
	 * Moves only when some enchantment's presence changes. A reload that edits only multipliers
	 * leaves it unchanged.
	 */
	public static int epoch()
	{
		return EPOCH.get();
	}

	// ------------------------------------------------------------------------------------------------------------
	// Identity.
	// ------------------------------------------------------------------------------------------------------------

	@Nullable
	public static LocksEnchantmentKind kindOf(@Nullable ResourceKey<Enchantment> key)
	{
		return key == null ? null : KINDS.get(key);
	}

	@Nullable
	public static LocksEnchantmentKind kindOf(@Nullable Holder<Enchantment> enchantment)
	{
		// A holder with no registry key resolves to null, so it is treated as not a Locks
		// enchantment.
		return enchantment == null ? null : enchantment.unwrapKey().map(KINDS::get).orElse(null);
	}

	/**
	 * Identity only, independent of whether the enchantment is enabled.
	 */
	public static boolean isLocksEnchantment(@Nullable Holder<Enchantment> enchantment)
	{
		return kindOf(enchantment) != null;
	}

	// ------------------------------------------------------------------------------------------------------------
	// Presence.
	// ------------------------------------------------------------------------------------------------------------

	/** {@code true} for anything outside the set, so third-party enchantments are unaffected. */
	public static boolean isEnabled(@Nullable Holder<Enchantment> enchantment)
	{
		LocksEnchantmentKind kind = kindOf(enchantment);
		return kind == null || current.isEnabled(kind);
	}

	public static boolean isEnabled(@Nullable ResourceKey<Enchantment> key)
	{
		LocksEnchantmentKind kind = kindOf(key);
		return kind == null || current.isEnabled(kind);
	}

	public static boolean isEnabled(LocksEnchantmentKind kind)
	{
		return current.isEnabled(kind);
	}

	/**
	 * The level stamped on {@code stack}, masked to zero when the enchantment is disabled.
	 */
	public static int level(ResourceKey<Enchantment> enchantment, ItemStack stack)
	{
		// A disabled enchantment reads as level 0 even when the stack carries it. The match is by
		// registry key, not by holder identity.
		if(stack.isEmpty() || !isEnabled(enchantment)) return 0;

		for(Holder<Enchantment> holder : stack.getTagEnchantments().keySet())
		{
			if(holder.is(enchantment)) return stack.getEnchantmentLevel(holder);
		}
		return 0;
	}

	// ------------------------------------------------------------------------------------------------------------
	// Keys and construction.
	// ------------------------------------------------------------------------------------------------------------

	/** Every kind resolves to exactly one registry key; this is the single source of that mapping. */
	public static ResourceKey<Enchantment> key(LocksEnchantmentKind kind)
	{
		// There is no default branch, so adding a kind without a case here stops compiling. KINDS
		// is built from this mapping.
		return switch(kind)
		{
			case SHOCKING -> LocksEnchantments.SHOCKING;
			case STURDY -> LocksEnchantments.STURDY;
			case COMPLEXITY -> LocksEnchantments.COMPLEXITY;
			case SILENT -> LocksEnchantments.SILENT;
			case AUTO_PICK -> LocksEnchantments.AUTO_PICK;
			case REINFORCED -> LocksEnchantments.REINFORCED;
			case AWARENESS -> LocksEnchantments.AWARENESS;
			case FINESSE -> LocksEnchantments.FINESSE;
			case ATTUNEMENT -> LocksEnchantments.ATTUNEMENT;
			case GROUNDED -> LocksEnchantments.GROUNDED;
			case QUIET_HAND -> LocksEnchantments.QUIET_HAND;
			case LAST_CATCH -> LocksEnchantments.LAST_CATCH;
		};
	}

	/**
	 * An immutable map from the registry key of every Locks enchantment to its kind.
	 */
	private static Map<ResourceKey<Enchantment>, LocksEnchantmentKind> buildKinds()
	{
		Map<ResourceKey<Enchantment>, LocksEnchantmentKind> kinds = new HashMap<>();
		for(LocksEnchantmentKind kind : LocksEnchantmentKind.values())
		{
			kinds.put(key(kind), kind);
		}
		// Map.copyOf throws on a null key. A kind mapped to null therefore fails class
		// initialisation.
		return Map.copyOf(kinds);
	}

	// ------------------------------------------------------------------------------------------------------------
	// Publication.
	// ------------------------------------------------------------------------------------------------------------

	/**
	 * Builds and publishes a fresh snapshot from the config spec. Does nothing while the spec is not loaded.
	 */
	public static void rebuildFromConfig()
	{
		// The previous snapshot stays in force until the spec loads. On first use that snapshot is
		// DEFAULTS.
		if(!LocksServerConfig.SPEC.isLoaded()) return;

		EnchantmentPolicySnapshot.Builder builder = EnchantmentPolicySnapshot.builder()
				.master(LocksServerConfig.ENABLE_LOCKS_ENCHANTMENTS.get());

		for(LocksEnchantmentKind kind : LocksEnchantmentKind.values())
		{
			// The builder validates each multiplier. An out-of-range value becomes 1.0 and is
			// reported as a diagnostic instead of being published.
			builder.enabled(kind, LocksServerConfig.enableSwitch(kind).get())
					.kindMultiplier(kind, LocksServerConfig.acquisitionWeightMultiplier(kind).get());
		}
		for(AcquisitionSource source : AcquisitionSource.values())
		{
			builder.sourceEnabled(source, LocksServerConfig.sourceEnabled(source).get())
					.sourceMultiplier(source, LocksServerConfig.sourceAppearanceMultiplier(source).get());
		}
		builder.traderLockEnchantChance(LocksServerConfig.TRADER_LOCK_ENCHANT_CHANCE.get());

		publish(builder.build());
	}

	/** The defaults: every enchantment on, every multiplier 1.0. */
	public static void reset()
	{
		publish(EnchantmentPolicySnapshot.DEFAULTS);
	}

	/** Publishing a snapshot with the same effects leaves the epoch unchanged. */
	public static void publish(EnchantmentPolicySnapshot next)
	{
		EnchantmentPolicySnapshot previous = current;
		// current is written before the epoch moves. A thread that sees the new epoch and then
		// calls snapshot() gets this snapshot or a later one.
		current = next;

		// Epoch moves only when the presence of some enchantment actually changed.
		if(!next.sameEffects(previous)) EPOCH.incrementAndGet();

		// Diagnostics are logged on every publish, including a re-publish of an identical
		// configuration.
		for(String diagnostic : next.diagnostics())
		{
			Locks.LOGGER.warn("Enchantment policy: {}", diagnostic);
		}
		// Identity comparison, so reset() while DEFAULTS is already current logs nothing at debug.
		if(next != previous) Locks.LOGGER.debug("Published {}", next);
	}

	public static boolean raisesDisabledEnchantment(ItemStack left, ItemStack result)
	{
		if(result.isEmpty()) return false;

		// The predicate limits the check to Locks keys, so third-party enchantments never count as
		// raised.
		return EnchantmentApplicationPolicy.raisesDisabled(levels(left), levels(result),
				key -> kindOf(key) != null && !isEnabled(key));
	}

	private static Map<ResourceKey<Enchantment>, Integer> levels(ItemStack stack)
	{
		Map<ResourceKey<Enchantment>, Integer> levels = new HashMap<>();
		if(stack.isEmpty()) return levels;

		for(Object2IntMap.Entry<Holder<Enchantment>> entry : EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet())
		{
			// Holders without a key are left out, so they take no part in the comparison.
			entry.getKey().unwrapKey().ifPresent(key -> levels.put(key, entry.getIntValue()));
		}
		return levels;
	}

	// ------------------------------------------------------------------------------------------------------------
	// Acquisition scopes.
	// ------------------------------------------------------------------------------------------------------------

	/**
	 * Runs {@code selection} inside a lexical source scope, so the vanilla weighted-pick hook knows which multiplier
	 * to apply. Restores the enclosing scope even if the selection throws.
	 */
	public static <T> T withSource(AcquisitionSource source, Supplier<T> selection)
	{
		ArrayDeque<AcquisitionSource> stack = SCOPE.get();
		// The pop in finally keeps the per-thread deque balanced. A leftover entry would silently
		// scope later vanilla calls on the same thread.
		stack.push(source);
		try
		{
			return selection.get();
		}
		finally
		{
			stack.pop();
		}
	}

	/** The innermost scope, or {@code null} when vanilla acquisition code runs unscoped. */
	@Nullable
	public static AcquisitionSource currentSource()
	{
		// peek() yields null on an empty deque, which marks vanilla code running outside any
		// scope.
		return SCOPE.get().peek();
	}

	/**
	 * Shapes a vanilla candidate list in place: removes every Locks enchantment whose weight comes out as zero and
	 * rescales the remainder by the source multiplier and the per-kind weight multiplier.
	 *
	 * <p>Entries that are not Locks enchantments have no {@link LocksEnchantmentKind} and keep their relative weight.
	 */
	public static void shapeCandidates(List<EnchantmentInstance> candidates)
	{
		AcquisitionSource source = currentSource();
		// Unscoped calls and empty lists are left exactly as vanilla built them.
		if(source == null || candidates.isEmpty()) return;

		EnchantmentPolicySnapshot policy = current;
		// Nothing to scale, so the common case allocates nothing.
		if(policy.isIdentity(source)) return;

		int size = candidates.size();
		int[] baseline = new int[size];
		double[] factor = new double[size];
		boolean owned = false;

		for(int i = 0; i < size; i++)
		{
			EnchantmentInstance candidate = candidates.get(i);
			baseline[i] = candidate.getWeight().asInt();
			LocksEnchantmentKind kind = kindOf(candidate.enchantment);
			// NaN tells EnchantmentWeighting that the candidate is not a Locks enchantment.
			factor[i] = kind == null ? Double.NaN : policy.acquisitionFactor(source, kind);
			owned |= kind != null;
		}
		if(!owned) return; // No Locks enchantment in the list: leave it as vanilla built it.

		// Non-Locks weights can change too: when the grid is fixed-point they are multiplied by
		// SCALE to keep their proportion.
		int[] weights = EnchantmentWeighting.weights(baseline, factor);

		// Zero-weight candidates are dropped; the rest keep their instance or carry their scaled weight.
		List<EnchantmentInstance> shaped = new ArrayList<>(size);
		for(int i = 0; i < size; i++)
		{
			EnchantmentInstance candidate = candidates.get(i);
			if(weights[i] <= 0)
			{
				logRejected(source, candidate.enchantment, policy);
				continue;
			}
			// The original instance is reused when the weight is unchanged. Baseline 10 with
			// factor 0.5 gives 5, so that candidate is wrapped.
			shaped.add(weights[i] == baseline[i]
					? candidate
					: new WeightedEnchantmentInstance(candidate.enchantment, candidate.level, weights[i]));
		}

		// The list is rewritten in place because the caller keeps using this same list.
		candidates.clear();
		candidates.addAll(shaped);
	}

	/**
	 * Whether the uniform pick must be rerouted, either because the source is not at its neutral multipliers or
	 * because the pool contains a disabled enchantment.
	 */
	public static boolean overridesUniform(AcquisitionSource source, List<Holder<Enchantment>> enchantments)
	{
		if(!current.isIdentity(source)) return true;

		for(Holder<Enchantment> enchantment : enchantments)
		{
			if(!isEnabled(enchantment)) return true;
		}
		return false;
	}

	/**
	 * Picks one enchantment from a uniform pool, weighted by the policy. Returns {@code null} when the pool is empty
	 * or every candidate has been weighted to zero.
	 */
	public static @Nullable Holder<Enchantment> pickUniform(AcquisitionSource source,
			List<Holder<Enchantment>> enchantments, RandomSource random)
	{
		if(enchantments.isEmpty()) return null;

		EnchantmentPolicySnapshot policy = current;
		int size = enchantments.size();
		int[] baseline = new int[size];
		double[] factor = new double[size];
		for(int i = 0; i < size; i++)
		{
			// Every baseline is 1, so the weights follow the factors alone. Factors 0.5 and NaN
			// give 500 and 1000 on the fixed-point grid.
			baseline[i] = 1;
			LocksEnchantmentKind kind = kindOf(enchantments.get(i));
			factor[i] = kind == null ? Double.NaN : policy.acquisitionFactor(source, kind);
		}

		int[] weights = EnchantmentWeighting.weights(baseline, factor);
		for(int i = 0; i < size; i++)
		{
			if(weights[i] <= 0) logRejected(source, enchantments.get(i), policy);
		}

		long total = EnchantmentWeighting.total(weights);
		// The total is zero only when every entry was weighted out, which can happen only when
		// each one is a Locks enchantment.
		if(total <= 0L) return null;

		// fitToInt has brought the total within int range, so the cast keeps the value and the
		// bound is positive.
		int index = EnchantmentWeighting.select(weights, random.nextInt((int) total));
		return index < 0 ? null : enchantments.get(index);
	}

	private static void logRejected(AcquisitionSource source, Holder<Enchantment> candidate, EnchantmentPolicySnapshot policy)
	{
		// Skips resolving the reason string when nobody will read it.
		if(!Locks.LOGGER.isDebugEnabled()) return;

		LocksEnchantmentKind kind = kindOf(candidate);
		// The first failing check names the reason. Master comes before the individual switch
		// because policy.isEnabled combines the two.
		String reason = kind == null ? "not_owned"
				: !policy.isMasterEnabled() ? "master_disabled"
						: !policy.isEnabled(kind) ? "enchantment_disabled"
								: !policy.isSourceEnabled(source) ? "source_disabled"
										: "zero_weight";
		Locks.LOGGER.debug("Enchantment policy removed {} from a {} pool: {}",
				candidate.unwrapKey().map(key -> key.location().toString()).orElse("?"), source.id, reason);
	}

	/**
	 * {@link EnchantmentInstance} carrying a scaled weight, read through {@link #getWeight()}.
	 */
	public static final class WeightedEnchantmentInstance extends EnchantmentInstance
	{
		private final Weight weight;

		/**
		 * Only shapeCandidates creates these, and only for weights above zero.
		 */
		public WeightedEnchantmentInstance(Holder<Enchantment> enchantment, int level, int weight)
		{
			super(enchantment, level);
			this.weight = Weight.of(weight);
		}

		@Override
		public Weight getWeight()
		{
			return this.weight;
		}
	}
}
