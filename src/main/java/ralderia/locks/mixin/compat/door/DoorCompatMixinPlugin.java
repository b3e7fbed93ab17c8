/*
 * Decides, for each third-party door mixin, whether Mixin may apply it, and records the outcome
 * through DoorCompat.recordHook. Each mixin's rule gives a mod id, a version predicate with a
 * readable note, and the target methods it needs. shouldApplyMixin checks these in order: a rule
 * exists, the mod is installed, its version passes the predicate, and the target class declares
 * every required method. Each failure is recorded as REFUSED with a reason and returns false.
 * postApply later records hooks that were actually transformed as APPLIED.
 */
package ralderia.locks.mixin.compat.door;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import ralderia.locks.common.compat.door.DoorCompat;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * Per-hook gating: each mixin is applied only when its mod is present at a verified
 * version and its own target methods still exist, and refused otherwise.
 */
public class DoorCompatMixinPlugin implements IMixinConfigPlugin
{
	private static final String ENTITY = "Lnet/minecraft/world/entity/Entity;";
	private static final String LEVEL = "Lnet/minecraft/world/level/Level;";
	private static final String STATE = "Lnet/minecraft/world/level/block/state/BlockState;";
	private static final String POS = "Lnet/minecraft/core/BlockPos;";
	private static final String DIRECTION = "Lnet/minecraft/core/Direction;";
	private static final String PLAYER = "Lnet/minecraft/world/entity/player/Player;";

	/** Descriptor of the door setOpen setter. */
	public static final String SET_OPEN_DESC = "(" + ENTITY + LEVEL + STATE + POS + "Z)V";

	/**
	 * Keys are this prefix plus a per-mod subpackage and the mixin's simple name, such as
	 * mcwdoors.JapaneseDoorsMixin.
	 */
	private static final String PKG = "ralderia.locks.mixin.compat.door.";

	/**
	 * modId is passed to DoorCompat.modVersion, versionNote is used only in refusal messages, and
	 * each methods entry has the layout that method() builds.
	 */
	private record Rule(String modId, Predicate<String> versions, String versionNote, String[][] methods) {}

	/** A descriptor followed by the method names accepted for it; the first name is used in messages. */
	private static String[] method(String desc, String... names)
	{
		// For example, method("()I", "getXSize") returns {"()I", "getXSize"}, with the descriptor
		// at index 0 and the accepted names after it.
		var out = new String[names.length + 1];
		out[0] = desc;
		System.arraycopy(names, 0, out, 1, names.length);
		return out;
	}

	/**
	 * Version predicates vary: "1.1.5"::equals requires an exact string. The JapaneseDoors
	 * predicate v != null passes every installed version, because a null version is already
	 * refused before the predicate runs.
	 */
	private static final Map<String, Rule> RULES = Map.ofEntries(
		Map.entry(PKG + "mcwdoors.RetractingGarageDoorMixin", new Rule("mcwdoors", "1.1.5"::equals, "1.1.5", new String[][]
		{
			method("(" + LEVEL + POS + "Z" + DIRECTION + ")V", "toggleDoor")
		})),
		Map.entry(PKG + "mcwdoors.PersistentGarageDoorMixin", new Rule("mcwdoors", "1.1.2"::equals, "1.1.2", new String[][]
		{
			method("(" + LEVEL + POS + "Z" + DIRECTION + ")V", "garageDoor"),
			method("(" + LEVEL + STATE + POS + "Z)V", "openDoor")
		})),
		Map.entry(PKG + "mcwdoors.JapaneseDoorsMixin", new Rule("mcwdoors", v -> v != null, "any (when the setter is overridden)", new String[][]
		{
			// Any installed version, as long as the target overrides the setter.
			method(SET_OPEN_DESC, "setOpen")
		})),
		Map.entry(PKG + "dramaticdoors.TallDoorBlockMixin", new Rule("dramaticdoors", v -> DoorCompat.versionIn(v, "1.21.1-3.3"), "1.21.1-3.3.x", new String[][]
		{
			method(SET_OPEN_DESC, "setOpen"),
			method("(" + LEVEL + POS + "Z)V", "toggleDoor"),
			method("(" + LEVEL + STATE + POS + ")V", "tryOpenDoubleDoor")
		})),
		Map.entry(PKG + "dramaticdoors.ShortDoorBlockMixin", new Rule("dramaticdoors", v -> DoorCompat.versionIn(v, "1.21.1-3.3"), "1.21.1-3.3.x", new String[][]
		{
			method(SET_OPEN_DESC, "setOpen"),
			method("(" + LEVEL + POS + "Z)V", "toggleDoor"),
			method("(" + LEVEL + STATE + POS + ")V", "tryOpenDoubleDoor")
		})),
		Map.entry(PKG + "dramaticdoors.TallCreateSlidingDoorBlockMixin", new Rule("dramaticdoors", v -> DoorCompat.versionIn(v, "1.21.1-3.3"), "1.21.1-3.3.x", new String[][]
		{
			method(SET_OPEN_DESC, "setOpen")
		})),
		Map.entry(PKG + "doubledoors.DoubleDoorsUtilMixin", new Rule("doubledoors", v -> DoorCompat.versionIn(v, "7"), "7.x", new String[][]
		{
			method("(" + PLAYER + LEVEL + POS + STATE + "Ljava/lang/Boolean;)Z", "processDoor")
		})),
		Map.entry(PKG + "quark.DoubleDoorOpeningModuleMixin", new Rule("quark", v -> DoorCompat.versionIn(v, "4.1"), "4.1-x", new String[][]
		{
			method("(" + LEVEL + PLAYER + POS + ")Z", "openBlock")
		})),
		Map.entry(PKG + "manyideas.MultiBlockInvoker", new Rule("manyideas_core", v -> DoorCompat.versionIn(v, "3.0", "3.1"), "3.0.x to 3.1.x", new String[][]
		{
			method("(" + STATE + POS + ")" + POS, "getZeroPos"),
			method("()I", "getXSize"),
			method("()I", "getYSize"),
			method("()I", "getZSize"),
			method("()[[[Z", "hasBlockStatesAtPos"),
			method("(" + LEVEL + POS + "Z)Z", "checkBlockAtPos")
		})),
		Map.entry(PKG + "manyideas.BigDoorMixin", new Rule("manyideas_core", v -> DoorCompat.versionIn(v, "3.0", "3.1"), "3.0.x to 3.1.x", new String[][]
		{
			method("(" + LEVEL + STATE + POS + "I" + PLAYER + ")V", "setBlockStateValue")
		})),
		Map.entry(PKG + "manyideas.DoubleDoorBlockMixin", new Rule("manyideas_core", v -> DoorCompat.versionIn(v, "3.0", "3.1"), "3.0.x to 3.1.x", new String[][]
		{
			method(SET_OPEN_DESC, "setOpen"),
			method("(" + LEVEL + STATE + POS + "I" + PLAYER + ")V", "setBlockStateValue")
		})),
		Map.entry(PKG + "create.SlidingDoorBlockMixin", new Rule("create", v -> DoorCompat.versionIn(v, "6.0"), "6.0.x", new String[][]
		{
			method(SET_OPEN_DESC, "setOpen")
		}))
	);

	@Override
	public void onLoad(String mixinPackage) {}

	@Override
	public String getRefMapperConfig()
	{
		return null;
	}

	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName)
	{
		// Unlike the Create plugin, the rule lookup happens before the mod check, so a mixin
		// without a rule is refused even when its mod is absent.
		var rule = RULES.get(mixinClassName);
		if(rule == null)
		{
			DoorCompat.recordHook(mixinClassName, targetClassName, DoorCompat.HookState.REFUSED, "no rule for this hook");
			return false;
		}
		// A null version means the mod is not installed; this is recorded as "absent" and refused.
		String version = DoorCompat.modVersion(rule.modId());
		if(version == null)
		{
			DoorCompat.recordHook(mixinClassName, targetClassName, DoorCompat.HookState.REFUSED, "absent: " + rule.modId() + " is not installed");
			return false;
		}
		if(!rule.versions().test(version))
		{
			DoorCompat.recordHook(mixinClassName, targetClassName, DoorCompat.HookState.REFUSED, rule.modId() + " " + version + " is not a verified version (expected " + rule.versionNote() + ")");
			return false;
		}
		// Mere presence is not enough: the target methods must exist as well.
		String missing = missingMethod(targetClassName, rule.methods());
		// At this point the mod is installed at an accepted version, but a build that dropped or
		// renamed a target method is still refused here.
		if(missing != null)
		{
			DoorCompat.recordHook(mixinClassName, targetClassName, DoorCompat.HookState.REFUSED, missing);
			return false;
		}
		// The accepted record holds only the mod id and version, not the version note.
		DoorCompat.recordHook(mixinClassName, targetClassName, DoorCompat.HookState.ACCEPTED, rule.modId() + " " + version);
		return true;
	}

	/** Describes the first missing entry, or {@code null} when all of them resolve. */
	private static String missingMethod(String targetClassName, String[][] methods)
	{
		var node = new ClassNode();
		try(InputStream in = MixinService.getService().getResourceAsStream(targetClassName.replace('.', '/') + ".class"))
		{
			if(in == null)
				return "target class " + targetClassName + " was not found";
			// SKIP_CODE is enough here because only method names and descriptors are compared; no
			// instructions are read.
			new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
		}
		catch(Throwable t)
		{
			return "target class " + targetClassName + " could not be read: " + t;
		}
		// Entries are checked in order and the first one that fails is reported; an empty methods
		// array returns null.
		for(String[] method : methods)
		{
			String desc = method[0];
			boolean found = false;
			// Alternative names are tried in order. The inner break exits only the candidate loop,
			// and the !found condition stops the name loop after it.
			for(int i = 1; i < method.length && !found; ++i)
				for(var candidate : node.methods)
					if(candidate.name.equals(method[i]) && candidate.desc.equals(desc))
					{
						found = true;
						break;
					}
			// node.methods lists only methods the class itself declares, so a missing setOpen
			// means the target inherits the setter instead of overriding it; that case gets the
			// "no-override:" prefix.
			if(!found)
				return (method[1].equals("setOpen") ? "no-override: " : "missing method: ") + method[1] + desc + " in " + targetClassName;
		}
		return null;
	}

	@Override
	public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

	@Override
	public List<String> getMixins()
	{
		return null;
	}

	@Override
	public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

	@Override
	public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo)
	{
		// Runs only for mixins that passed shouldApplyMixin and were applied, so the hook's
		// ACCEPTED record is followed by APPLIED.
		DoorCompat.recordHook(mixinClassName, targetClassName, DoorCompat.HookState.APPLIED, "applied");
	}
}
