package ralderia.locks.common.enchantment;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Pure comparison behind {@link EnchantmentPolicy#raisesDisabledEnchantment}: reports whether any key accepted by
 * {@code disabled} has a higher level in {@code after} than in {@code before}. A missing or null level counts as zero.
 *
 * <p>Kept free of Minecraft types.
 */
public final class EnchantmentApplicationPolicy
{
	private EnchantmentApplicationPolicy() {}

	/**
	 * Only raises are reported. With X disabled, before {X:2} and after {X:3} gives true, and
	 * after {X:2} gives false. Keys found only in before are never visited.
	 */
	public static <K> boolean raisesDisabled(Map<K, Integer> before, Map<K, Integer> after, Predicate<K> disabled)
	{
		for(Map.Entry<K, Integer> entry : after.entrySet())
		{
			K key = entry.getKey();
			if(key == null || !disabled.test(key)) continue;

			int level = entry.getValue() == null ? 0 : entry.getValue();
			Integer previous = before.get(key);
			if(level > (previous == null ? 0 : previous)) return true;
		}
		return false;
	}
}
