/*
 * Decides, for each Create compat mixin, whether Mixin may apply it to its target class, and
 * records the outcome through CreateCompat.recordHook. shouldApplyMixin checks, in order, that
 * Create is installed, that a rule exists for the mixin, that the installed version maps to a
 * known family, and finally that the target's bytecode still has the rule's methods, fields and
 * calls. That last check reads the raw class file through the Mixin service before any
 * transformation happens. postApply then records the hook again as APPLIED, so a hook that passes
 * moves from ACCEPTED to APPLIED.
 */
package ralderia.locks.mixin.compat.create;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ralderia.locks.common.compat.create.CreateCompat;
import ralderia.locks.common.compat.door.DoorCompat;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * Verifies, per mixin, that the target build still contains every method, field and
 * call it injects into, before the class is transformed.
 *
 * <p>Create builds that {@link CreateCompat#family} does not recognise are refused as a whole.
 */
public class CreateCompatMixinPlugin implements IMixinConfigPlugin
{
	/**
	 * Mixin passes fully qualified class names, so rule keys are this prefix plus the mixin's
	 * simple name; a mixin moved to another package finds no rule and is refused.
	 */
	private static final String PKG = "ralderia.locks.mixin.compat.create.";

	// Descriptor fragments used by the rules below.
	private static final String STATE = "Lnet/minecraft/world/level/block/state/BlockState;";
	private static final String LEVEL = "Lnet/minecraft/world/level/Level;";
	private static final String POS = "Lnet/minecraft/core/BlockPos;";
	private static final String BE = "Lnet/minecraft/world/level/block/entity/BlockEntity;";

	/**
	 * Name plus JVM descriptor; both must match a method declared in the target exactly, so
	 * overloads are told apart by descriptor.
	 */
	private record Method(String name, String desc) {}

	/**
	 * The method inMethod/inDesc must contain an invocation of owner.name with desc; owner uses
	 * the slash-separated internal form that appears in bytecode.
	 */
	private record Call(String inMethod, String inDesc, String owner, String name, String desc) {}

	/**
	 * A mixin is accepted only if every entry in all three lists resolves; an empty list adds no
	 * requirement.
	 */
	private record Rule(List<Method> methods, List<String> fields, List<Call> calls) {}

	private static final Map<String, Rule> RULES = Map.of(
		// Item vaults: the guard wraps the inventory handed to Create's capability wrapper.
		PKG + "ItemVaultBlockEntityMixin", new Rule(
			List.of(new Method("initCapability", "()V")),
			List.of("itemCapability", "controller", "radius", "length"),
			List.of(new Call("initCapability", "()V", "com/simibubi/create/foundation/blockEntity/behaviour/inventory/VersionedInventoryWrapper", "<init>", "(Lnet/neoforged/neoforge/items/IItemHandlerModifiable;)V"))),
		PKG + "ItemVaultBlockMixin", new Rule(
			List.of(new Method("onWrenched", "(" + STATE + "Lnet/minecraft/world/item/context/UseOnContext;)Lnet/minecraft/world/InteractionResult;")),
			List.of(), List.of()),
		PKG + "ConnectivityHandlerMixin", new Rule(
			List.of(
				new Method("formMulti", "(Lnet/minecraft/world/level/block/entity/BlockEntity;)V"),
				new Method("partAt", "(Lnet/minecraft/world/level/block/entity/BlockEntityType;Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/entity/BlockEntity;")),
			List.of(), List.of()),
		PKG + "ContraptionMixin", new Rule(
			List.of(new Method("movementAllowed", "(" + STATE + LEVEL + POS + ")Z")),
			List.of(), List.of()),
		PKG + "MechanicalCrafterBlockEntityMixin", new Rule(
			List.of(new Method("tick", "()V")),
			List.of("groupedItems"),
			List.of(new Call("tick", "()V", "com/simibubi/create/content/kinetics/crafter/RecipeGridHandler", "tryToApplyRecipe", "(" + LEVEL + "Lcom/simibubi/create/content/kinetics/crafter/RecipeGridHandler$GroupedItems;)Lnet/minecraft/world/item/ItemStack;"))));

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
		String version = CreateCompat.version();
		// Create is not installed.
		if(version == null)
			return false;
		// The version check comes first and returns without recording anything, so an absent
		// Create leaves no hook record; only installed builds produce REFUSED entries.
		Rule rule = RULES.get(mixinClassName);
		if(rule == null)
		{
			CreateCompat.recordHook(mixinClassName, targetClassName, DoorCompat.HookState.REFUSED, "no rule for this hook");
			return false;
		}
		// A null family means the version string is not one CreateCompat knows, and every Create
		// hook is refused together.
		CreateCompat.Family family = CreateCompat.family(version);
		if(family == null)
		{
			CreateCompat.recordHook(mixinClassName, targetClassName, DoorCompat.HookState.REFUSED, "Create " + version + " is not a verified version (expected 6.0.x)");
			return false;
		}
		// The bytecode check runs last because it has to load and parse the target class file.
		String missing = missing(targetClassName, rule);
		if(missing != null)
		{
			CreateCompat.recordHook(mixinClassName, targetClassName, DoorCompat.HookState.REFUSED, missing);
			return false;
		}
		// The family's line is added to the message so the record shows which family the accepted
		// build belongs to.
		CreateCompat.recordHook(mixinClassName, targetClassName, DoorCompat.HookState.ACCEPTED, "Create " + version + " (" + family.line + ")");
		return true;
	}

	/** Describes what the build lost, or {@code null} when the rule still matches. */
	private static String missing(String targetClassName, Rule rule)
	{
		// SKIP_CODE is deliberately left out: calls() needs the method instructions, while debug
		// info and stack frames are not needed and are skipped.
		var node = new ClassNode();
		try(InputStream in = MixinService.getService().getResourceAsStream(targetClassName.replace('.', '/') + ".class"))
		{
			if(in == null)
				return "target class " + targetClassName + " was not found";
			new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
		}
		catch(Throwable t)
		{
			// Any failure while loading or parsing becomes a refusal reason rather than an
			// exception thrown into Mixin.
			return "target class " + targetClassName + " could not be read: " + t;
		}
		// Checks run methods, then fields, then calls, and stop at the first failure, so the
		// message names only one missing item.
		for(Method method : rule.methods())
			if(find(node, method.name(), method.desc()) == null)
				return "missing method " + method.name() + method.desc() + " in " + targetClassName;
		// Fields are matched by name only; their type is not compared.
		for(String field : rule.fields())
			if(node.fields.stream().noneMatch(f -> f.name.equals(field)))
				return "missing field " + field + " in " + targetClassName;
		for(Call call : rule.calls())
		{
			// A missing enclosing method gives the same missing-call message as a method that no
			// longer makes the call.
			var method = find(node, call.inMethod(), call.inDesc());
			if(method == null || !calls(method, call))
				return "missing call to " + call.owner() + "." + call.name() + call.desc() + " in " + call.inMethod();
		}
		return null;
	}

	private static MethodNode find(ClassNode node, String name, String desc)
	{
		for(var method : node.methods)
			if(method.name.equals(name) && method.desc.equals(desc))
				return method;
		return null;
	}

	/**
	 * Scans every instruction for a method invocation of any opcode whose owner, name and
	 * descriptor all match; a constructor call shows up here as an invocation named <init>.
	 */
	private static boolean calls(MethodNode method, Call call)
	{
		for(var insn : method.instructions)
			if(insn instanceof MethodInsnNode invoke && invoke.owner.equals(call.owner()) && invoke.name.equals(call.name()) && invoke.desc.equals(call.desc()))
				return true;
		return false;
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
		CreateCompat.recordHook(mixinClassName, targetClassName, DoorCompat.HookState.APPLIED, "applied");
	}
}
