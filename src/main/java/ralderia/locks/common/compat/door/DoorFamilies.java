/*
 * Maps a block class to a door family identifier by matching the names of the class and its
 * superclasses against an ordered rule list. The Class overload gathers the names from the type up
 * to Object and passes them to the List overload, which returns the family of the first rule whose
 * class name appears, or null if none does. Rule order settles overlaps: a chain holding both the
 * tall sliding and tall door names gets DRAMATIC_TALL_SLIDING because its rule comes first.
 */
package ralderia.locks.common.compat.door;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Identifiers for supported door families, selected from the class names in a
 * block's class hierarchy.
 */
public final class DoorFamilies
{
    private DoorFamilies() {}

    public static final String MCWDOORS_GARAGE = "mcwdoors_garage";
    public static final String MCWDOORS_JAPANESE = "mcwdoors_japanese";
    public static final String MANYIDEAS_BIG = "manyideas_big";
    public static final String MANYIDEAS_DOUBLE = "manyideas_double";
    public static final String DRAMATIC_TALL_SLIDING = "dramatic_tall_sliding";
    public static final String DRAMATIC_TALL = "dramatic_tall";
    public static final String DRAMATIC_SHORT = "dramatic_short";
    public static final String CREATE_SLIDING = "create_sliding";
    public static final String VANILLA_LEAF = "vanilla_leaf";

    private record Rule(String className, String family) {}

    // The first matching rule wins, independent of hierarchy traversal order.
    private static final List<Rule> RULES = List.of(
        new Rule("com.mcwdoors.kikoz.objects.GarageDoor", MCWDOORS_GARAGE),
        new Rule("de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.doors.BigDoor", MANYIDEAS_BIG),
        new Rule("com.fizzware.dramaticdoors.neoforge.blocks.TallCreateSlidingDoorBlock", DRAMATIC_TALL_SLIDING),
        new Rule("com.fizzware.dramaticdoors.neoforge.blocks.TallDoorBlock", DRAMATIC_TALL),
        new Rule("com.fizzware.dramaticdoors.neoforge.blocks.ShortDoorBlock", DRAMATIC_SHORT),
        new Rule("com.simibubi.create.content.decoration.slidingDoor.SlidingDoorBlock", CREATE_SLIDING),
        new Rule("de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.doors.DoubleDoorBlock", MANYIDEAS_DOUBLE),
        new Rule("com.mcwdoors.kikoz.objects.JapaneseDoors", MCWDOORS_JAPANESE),
        new Rule("net.minecraft.world.level.block.DoorBlock", VANILLA_LEAF));

    @Nullable public static String select(List<String> hierarchy)
    {
        for(Rule rule : RULES)
        {
            // Names must match exactly, so any chain that reaches DoorBlock but matches no earlier
            // rule falls back to VANILLA_LEAF.
            if(hierarchy.contains(rule.className())) return rule.family();
        }
        return null;
    }

    @Nullable public static String select(Class<?> type)
    {
        ArrayList<String> names = new ArrayList<>(8);
        // Only superclasses are walked, so a rule naming an interface can never match here.
        for(Class<?> c = type; c != null; c = c.getSuperclass())
        {
            names.add(c.getName());
        }
        return select(names);
    }
}
