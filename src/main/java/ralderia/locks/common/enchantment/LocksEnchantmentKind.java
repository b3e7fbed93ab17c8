/*
 * Lists the mod's enchantment kinds, each carrying a snake_case id, a display label and a target:
 * seven apply to locks and five to lock picks.
 */
package ralderia.locks.common.enchantment;

public enum LocksEnchantmentKind {
    SHOCKING("shocking", "Shocking", Target.LOCK),
    STURDY("sturdy", "Sturdy", Target.LOCK),
    COMPLEXITY("complexity", "Complexity", Target.LOCK),
    SILENT("silent", "Silent", Target.LOCK),
    AUTO_PICK("auto_pick", "Auto Pick", Target.LOCK),
    REINFORCED("reinforced", "Reinforced", Target.LOCK),
    AWARENESS("awareness", "Awareness", Target.LOCK),
    FINESSE("finesse", "Finesse", Target.LOCK_PICK),
    ATTUNEMENT("attunement", "Attunement", Target.LOCK_PICK),
    GROUNDED("grounded", "Grounded", Target.LOCK_PICK),
    QUIET_HAND("quiet_hand", "Quiet Hand", Target.LOCK_PICK),
    LAST_CATCH("last_catch", "Last Catch", Target.LOCK_PICK);

    /**
     * Which item family an enchantment kind may be applied to.
     */
    public enum Target {
        LOCK,
        LOCK_PICK
    }

    /**
     * Lowercase key with underscores, distinct from the spaced, capitalised label.
     */
    public final String id;
    public final String label;
    public final Target target;

    LocksEnchantmentKind(String id, String label, Target target) {
        this.id = id;
        this.label = label;
        this.target = target;
    }
}
