package ralderia.locks.common.compat.door.adapter;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.lang.reflect.Method;
import java.util.Set;

import javax.annotation.Nullable;

import ralderia.locks.Locks;
import ralderia.locks.common.compat.door.DoorAdapter;
import ralderia.locks.common.compat.door.DoorAdapterRegistry;
import ralderia.locks.common.compat.door.DoorCompat;
import ralderia.locks.common.compat.door.DoorOutcome;
import ralderia.locks.common.compat.door.DoorPlan;
import ralderia.locks.common.compat.door.DoorRequest;
import ralderia.locks.common.compat.door.DoorTarget;
import ralderia.locks.common.compat.door.DoorViews;
import ralderia.locks.common.compat.door.LockStateResult;
import ralderia.locks.common.compat.door.plan.CellView;
import ralderia.locks.common.compat.door.plan.LeafCell;
import ralderia.locks.common.compat.door.plan.LeafPlanner;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.Transform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * One adapter covering the leaf door families, read through {@link LeafPlanner} and
 * {@link DoorViews#leaf(Level, String)}.
 *
 * <p>Families differ in the footprint height and in whether opening a door also opens its partner
 * leaf (the {@link Coupling}). Resolving, planning, closing and redstone handling are shared.
 */
public final class LeafDoorAdapter implements DoorAdapter
{
	/** Whether a leaf opens together with a partner leaf. */
	private enum Coupling
	{
		/** Each leaf opens on its own. */
		NONE,
		/** The adjacent leaf on the partner side opens with it (double doors). */
		OWN_PAIR
	}

	/**
	 * The int is the leaf height in blocks, and the set lists mixin class names that support()
	 * needs applied. An empty set means the family is always supported.
	 */
	public static final LeafDoorAdapter VANILLA = new LeafDoorAdapter("vanilla_leaf", "minecraft", "vanilla_leaf",
		2, Coupling.NONE, Set.of());

	public static final LeafDoorAdapter MACAW_JAPANESE = new LeafDoorAdapter("mcwdoors_japanese", "mcwdoors",
		"mcwdoors_japanese", 2, Coupling.NONE, Set.of("ralderia.locks.mixin.compat.door.mcwdoors.JapaneseDoorsMixin"));

	public static final LeafDoorAdapter CREATE_SLIDING = new LeafDoorAdapter("create_sliding", "create",
		"create_sliding", 2, Coupling.OWN_PAIR, Set.of("ralderia.locks.mixin.compat.door.create.SlidingDoorBlockMixin"));
	public static final LeafDoorAdapter MANYIDEAS_DOUBLE = new LeafDoorAdapter("manyideas_double", "manyideas_core",
		"manyideas_double", 2, Coupling.OWN_PAIR, Set.of("ralderia.locks.mixin.compat.door.manyideas.DoubleDoorBlockMixin"));

	public static final LeafDoorAdapter DRAMATIC_TALL = new LeafDoorAdapter("dramatic_tall", "dramaticdoors", "dramatic_tall",
		3, Coupling.NONE, Set.of("ralderia.locks.mixin.compat.door.dramaticdoors.TallDoorBlockMixin"));
	/**
	 * The tall sliding family depends on both the tall-door hook and the sliding hook.
	 */
	public static final LeafDoorAdapter DRAMATIC_TALL_SLIDING = new LeafDoorAdapter("dramatic_tall_sliding", "dramaticdoors",
		"dramatic_tall_sliding", 3, Coupling.OWN_PAIR, Set.of("ralderia.locks.mixin.compat.door.dramaticdoors.TallDoorBlockMixin",
			"ralderia.locks.mixin.compat.door.dramaticdoors.TallCreateSlidingDoorBlockMixin"));
	public static final LeafDoorAdapter DRAMATIC_SHORT = new LeafDoorAdapter("dramatic_short", "dramaticdoors", "dramatic_short",
		1, Coupling.NONE, Set.of("ralderia.locks.mixin.compat.door.dramaticdoors.ShortDoorBlockMixin"));

	/** Dramatic doors a hand may open even when their block set type does not allow it. */
	private static final TagKey<Block> DRAMATIC_HAND_TALL = TagKey.create(Registries.BLOCK,
		ResourceLocation.fromNamespaceAndPath("dramaticdoors", "mob_interactable_tall_doors"));
	/**
	 * This does the same job for short doors, and is checked in openableByHand.
	 */
	private static final TagKey<Block> DRAMATIC_HAND_SHORT = TagKey.create(Registries.BLOCK,
		ResourceLocation.fromNamespaceAndPath("dramaticdoors", "mob_interactable_short_doors"));
	/** Short wooden doors; a set-open on a short door also takes in one of these directly above. */
	private static final TagKey<Block> DRAMATIC_SHORT_WOODEN = TagKey.create(Registries.BLOCK,
		ResourceLocation.fromNamespaceAndPath("dramaticdoors", "short_wooden_doors"));
	/** Dramatic Doors' tooth doors, which toggle on tick while Blueprint is loaded. */
	private static final ResourceLocation TALL_TOOTH = ResourceLocation.fromNamespaceAndPath("dramaticdoors", "tall_tooth_door");
	/**
	 * Tooth doors are matched by registry id, so no class of that mod is referenced.
	 */
	private static final ResourceLocation SHORT_TOOTH = ResourceLocation.fromNamespaceAndPath("dramaticdoors", "short_tooth_door");
	/** Holding this item keeps a hand from opening a ManyIdeas double door. */
	private static final ResourceLocation REDSTONE_KEY = ResourceLocation.fromNamespaceAndPath("manyideas_core", "redstone_key");

	private final String id;
	private final String modId;
	private final String family;
	/**
	 * Blocks per leaf. Part 0 is the bottom block, as dependsOnSupport and the fallback column in
	 * addLeaf assume.
	 */
	private final int parts;
	private final Coupling coupling;
	private final Set<String> hooks;

	private LeafDoorAdapter(String id, String modId, String family, int parts, Coupling coupling, Set<String> hooks)
	{
		this.id = id;
		this.modId = modId;
		this.family = family;
		this.parts = parts;
		this.coupling = coupling;
		this.hooks = hooks;
	}

	@Override
	public String id()
	{
		return this.id;
	}

	@Override
	public String modId()
	{
		return this.modId;
	}

	@Override
	public boolean usesBinding()
	{
		return false;
	}

	private boolean dramatic()
	{
		return "dramaticdoors".equals(this.modId);
	}

	/**
	 * Supported only when every protection hook was applied, or refused because there was no override.
	 */
	@Override
	public DoorCompat.Support support()
	{
		// The first hook that is neither applied nor refused for lack of an override makes the
		// whole family unsupported.
		for(String hook : this.hooks)
		{
			DoorCompat.Hook state = DoorCompat.hook(hook);
			if(state != null && state.state() == DoorCompat.HookState.APPLIED)
			{
				continue;
			}
			// A hook refused because the block has no method to override still counts as fine.
			if(state != null && state.state() == DoorCompat.HookState.REFUSED && state.reason().startsWith("no-override"))
			{
				continue;
			}
			return DoorCompat.Support.unsupported(state == null
				? "protection hook " + hook + " was never offered" : state.reason());
		}
		return DoorCompat.Support.OK;
	}

	private CellView<LeafCell> view(Level level)
	{
		return DoorViews.leaf(level, this.family);
	}

	@Override
	public DoorTarget resolve(Level level, BlockPos pos)
	{
		CellView<LeafCell> view = this.view(level);
		LeafPlanner.Resolution res = LeafPlanner.resolveLeaf(view, pos, this.parts);
		if(!res.outcome().resolved())
		{
			return DoorTarget.fail(this, res.outcome());
		}
		LeafPlanner.Leaf leaf = res.leaf();
		LeafPlanner.Leaf partner = LeafPlanner.partner(view, leaf);
		// With a partner leaf the target spans both leaves.
		Cuboid6i bounds = partner == null ? leaf.bounds() : new Cuboid6i(leaf.lower(), partner.lower().above(this.parts - 1));
		// The members are this leaf's positions followed by the partner's.
		long[] members = partner == null ? leaf.positions() : concat(leaf.positions(), partner.positions());
		Transform tr = Transform.fromDirection(leaf.facing().getOpposite(), Direction.NORTH);
		return DoorTarget.cuboid(this, bounds, tr, leaf.lower(), members);
	}

	private static long[] concat(long[] first, long[] second)
	{
		long[] out = new long[first.length + second.length];
		System.arraycopy(first, 0, out, 0, first.length);
		System.arraycopy(second, 0, out, first.length, second.length);
		return out;
	}

	@Nullable
	@Override
	public DoorPlan plan(Level level, BlockPos pos, BlockState state, DoorRequest request)
	{
		CellView<LeafCell> view = this.view(level);
		LeafCell cell = view.cell(pos);
		if(cell == null || !cell.isDoor())
		{
			return null;
		}
		boolean open = cell.open();
		boolean includePartner = this.coupling == Coupling.OWN_PAIR;

		boolean opens;
		switch(request.kind())
		{
			case USE ->
			{
				if(!this.openableByHand(state, request))
				{
					return null;
				}
				opens = !open;
			}
			case NEIGHBOR_CHANGED ->
			{
				// Only the server plans neighbour updates. Updates caused by the door's own block
				// or the same kind are dropped so a door changing itself does not re-trigger.
				if(level.isClientSide || request.neighbor() == state.getBlock()
					|| this.ignoresNeighbor(state, request.neighbor()) || !this.manyIdeasOpenable(state, false))
				{
					return null;
				}
				boolean powered = this.powered(level, view, pos, cell);
				// Only a change in power is acted on. A repeated signal at the same level plans
				// nothing.
				if(powered == cell.powered())
				{
					return null;
				}
				// Losing power gives opens false, so closing by redstone is never planned here.
				opens = powered && !open;
			}
			case SET_OPEN, HELPER ->
			{
				if(open == request.open())
				{
					return null;
				}
				opens = request.open();
			}
			case TICK ->
			{
				// Tooth doors toggle themselves on tick while Blueprint is loaded.
				if(this.dramatic() && isToothDoor(state) && DoorCompat.isLoaded("blueprint"))
				{
					opens = !open;
					break;
				}
				return null;
			}
			default -> { return null; }
		}
		// Only openings are planned.
		if(!opens)
		{
			return null;
		}
		// The second set passed to DoorPlan is a separate copy, so the two sets never share
		// changes.
		LongSet affected = new LongOpenHashSet();
		this.addLeaf(view, pos, cell, affected);
		if(includePartner)
		{
			this.addOwnPartner(view, pos, cell, affected);
		}
		if(this.family.equals("dramatic_short") && request.kind() == DoorRequest.Kind.SET_OPEN)
		{
			// Also take in a short wooden door directly above.
			BlockPos above = pos.above();
			// The readable check comes before the block state is read.
			if(DoorViews.readable(level, above) && level.getBlockState(above).is(DRAMATIC_SHORT_WOODEN))
			{
				affected.add(above.asLong());
			}
		}
		return new DoorPlan(this, DoorOutcome.RESOLVED, opens, affected, new LongOpenHashSet(affected));
	}

	/** Resolve {@code pos}'s own leaf and add its footprint; fall back to the column implied by the cell's part if it won't resolve. */
	private void addLeaf(CellView<LeafCell> view, BlockPos pos, LeafCell cell, LongSet out)
	{
		out.add(pos.asLong());
		LeafPlanner.Resolution res = LeafPlanner.resolveLeaf(view, pos, this.parts);
		if(res.outcome().resolved())
		{
			// The resolved leaf positions include pos, so the set removes the duplicate.
			for(long p : res.leaf().positions())
			{
				out.add(p);
			}
		}
		else
		{
			for(int i = 0; i < this.parts; i++)
			{
				// pos.below(part) is the bottom block. For example, part 1 of a 2-block leaf adds
				// pos.below(1) and pos.
				out.add(pos.below(cell.part()).above(i).asLong());
			}
		}
	}

	/** Add the leaf on the partner side when it faces the same way with the opposite hinge and the same part. */
	private void addOwnPartner(CellView<LeafCell> view, BlockPos pos, LeafCell cell, LongSet out)
	{
		BlockPos side = pos.relative(cell.partnerSide());
		LeafCell other = view.cell(side);
		if(other == null)
		{
			// No readable cell there: include the position anyway.
			out.add(side.asLong());
			return;
		}
		// ManyIdeas doubles pair with any door cell. Other families need the exact same block.
		boolean sameKind = this.family.equals("manyideas_double") ? other.isDoor() : other.isBlock(cell.block());
		if(sameKind && other.facing() == cell.facing() && other.rightHinge() != cell.rightHinge()
			&& other.part() == cell.part())
		{
			this.addLeaf(view, side, other, out);
		}
	}

	/** Whether a hand may open this door. */
	private boolean openableByHand(BlockState state, DoorRequest request)
	{
		Block block = state.getBlock();
		return switch(this.family)
		{
			// A block that is not a DoorBlock is always treated as hand-openable.
			case "vanilla_leaf" -> !(block instanceof DoorBlock door) || door.type().canOpenByHand();
			case "mcwdoors_japanese" -> !(block instanceof DoorBlock door) || door.type() != BlockSetType.IRON;
			// Holding the redstone key blocks the hand before the door's own opened_by mode is
			// checked.
			case "manyideas_double" -> !isItem(request, REDSTONE_KEY) && this.manyIdeasOpenable(state, true);
			case "dramatic_tall", "dramatic_tall_sliding" -> dramaticType(block).canOpenByHand() || state.is(DRAMATIC_HAND_TALL);
			case "dramatic_short" -> dramaticType(block).canOpenByHand() || state.is(DRAMATIC_HAND_SHORT);
			default -> true;
		};
	}

	private static boolean isItem(DoorRequest request, ResourceLocation id)
	{
		// An empty hand never matches an item.
		return !request.held().isEmpty()
			&& id.equals(BuiltInRegistries.ITEM.getKey(request.held().getItem()));
	}

	/** Whether a ManyIdeas double door answers this kind of actuation at all (always true off-family). */
	private boolean manyIdeasOpenable(BlockState state, boolean byHand)
	{
		if(!this.family.equals("manyideas_double"))
		{
			return true;
		}
		String mode = DoorViews.valueName(state, "opened_by");
		// A door without an opened_by value answers both hand and redstone.
		if(mode == null)
		{
			return true;
		}
		return switch(mode)
		{
			case "nothing" -> false;
			case "hand" -> byHand;
			case "redstone" -> !byHand;
			default -> true;
		};
	}

	/** Neighbour updates from the same kind of block are ignored. */
	private boolean ignoresNeighbor(BlockState state, @Nullable Block neighbor)
	{
		// A null neighbour is never ignored.
		return neighbor != null && neighbor.defaultBlockState().is(state.getBlock());
	}

	private boolean powered(Level level, CellView<LeafCell> view, BlockPos pos, LeafCell cell)
	{
		// A signal at the clicked block alone is enough.
		if(level.hasNeighborSignal(pos))
		{
			return true;
		}
		boolean own = switch(this.family)
		{
			// Short doors are one block tall, so only pos is checked.
			case "dramatic_short" -> false;
			// Tall doors hear a signal at any of their three blocks.
			case "dramatic_tall", "dramatic_tall_sliding" -> switch(cell.part())
			{
				case 0 -> level.hasNeighborSignal(pos.above()) || level.hasNeighborSignal(pos.above(2));
				case 1 -> level.hasNeighborSignal(pos.below()) || level.hasNeighborSignal(pos.above());
				default -> level.hasNeighborSignal(pos.below()) || level.hasNeighborSignal(pos.below(2));
			};
			// On a two-block leaf, part 0 checks the block above and any other part checks the
			// block below.
			default -> level.hasNeighborSignal(cell.part() == 0 ? pos.above() : pos.below());
		};
		// Coupled doors also count power at the partner leaf.
		return own || (this.coupling == Coupling.OWN_PAIR && partnerPowered(level, view, pos, cell));
	}

	private static boolean partnerPowered(Level level, CellView<LeafCell> view, BlockPos pos, LeafCell cell)
	{
		BlockPos side = pos.relative(cell.partnerSide());
		LeafCell other = view.cell(side);
		// Unlike addOwnPartner, the partner's part is not compared here.
		if(other == null || !other.isDoor() || other.facing() != cell.facing()
			|| other.rightHinge() == cell.rightHinge())
		{
			return false;
		}
		// This mirrors the two-block rule above, applied to the partner column.
		return level.hasNeighborSignal(side)
			|| level.hasNeighborSignal(cell.part() == 0 ? side.above() : side.below());
	}

	private static boolean isToothDoor(BlockState state)
	{
		ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		return TALL_TOOTH.equals(key) || SHORT_TOOTH.equals(key);
	}

	/** The block's set type via a reflective {@code type()} call; oak when that is unavailable. */
	private static BlockSetType dramaticType(Block block)
	{
		try
		{
			// Any reflection failure, or a result that is not a BlockSetType, falls back to OAK.
			Object type = block.getClass().getMethod("type").invoke(block);
			if(type instanceof BlockSetType bst) return bst;
		}
		catch(ReflectiveOperationException | RuntimeException ignored)
		{
		}
		return BlockSetType.OAK;
	}

	@Override
	public LockStateResult closeAt(Level level, BlockPos pos, @Nullable Entity source)
	{
		BlockState state = level.getBlockState(pos);
		// A block without an OPEN property is reported as already closed.
		if(!state.hasProperty(BlockStateProperties.OPEN) || !state.getValue(BlockStateProperties.OPEN))
		{
			return LockStateResult.ALREADY_CLOSED;
		}
		// Close from the leaf's lower block when the leaf resolves.
		BlockPos at = pos;
		BlockState atState = state;
		LeafPlanner.Resolution res = LeafPlanner.resolveLeaf(this.view(level), pos, this.parts);
		if(res.outcome().resolved())
		{
			at = res.leaf().lower();
			// The state is re-read because the lower block may differ from the clicked one.
			atState = level.getBlockState(at);
		}
		if(this.dramatic())
		{
			// Dramatic blocks are closed through a reflective setOpen call, so their own logic
			// runs.
			if(!invokeDramaticSetOpen(atState.getBlock(), source, level, atState, at))
			{
				return LockStateResult.UNSUPPORTED;
			}
		}
		else if(atState.getBlock() instanceof DoorBlock door)
		{
			door.setOpen(source, level, atState, at, false);
		}
		else
		{
			return LockStateResult.UNSUPPORTED;
		}
		// Anything still open after the close counts as obstructed.
		return this.isClosedAt(level, pos) ? LockStateResult.SUCCESS : LockStateResult.OBSTRUCTED;
	}

	/** Calls the block's {@code setOpen} reflectively; false when that fails. */
	private static boolean invokeDramaticSetOpen(Block block, @Nullable Entity source, Level level,
		BlockState state, BlockPos pos)
	{
		try
		{
			Method setOpen = block.getClass().getMethod("setOpen",
				Entity.class, Level.class, BlockState.class, BlockPos.class, boolean.class);
			setOpen.invoke(block, source, level, state, pos, false);
			return true;
		}
		catch(ReflectiveOperationException | RuntimeException error)
		{
			Locks.LOGGER.warn("Could not close Dramatic Doors door at {}: {}", pos.toShortString(), error.toString());
			return false;
		}
	}

	@Override
	public boolean isClosedAt(Level level, BlockPos pos)
	{
		BlockState atState = level.getBlockState(pos);
		if(!atState.hasProperty(BlockStateProperties.OPEN) || atState.getValue(BlockStateProperties.OPEN))
		{
			// Without an OPEN property the block counts as closed. With OPEN set true it counts as
			// open.
			return !atState.hasProperty(BlockStateProperties.OPEN);
		}
		// Closed here; the leaf only counts as closed if none of its parts reads open.
		LeafPlanner.Resolution res = LeafPlanner.resolveLeaf(this.view(level), pos, this.parts);
		if(!res.outcome().resolved())
		{
			// When the leaf does not resolve, the closed state at pos alone decides.
			return true;
		}
		for(long p : res.leaf().positions())
		{
			BlockState part = level.getBlockState(BlockPos.of(p));
			if(DoorViews.bool(part, BlockStateProperties.OPEN))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public void clearPoweredAt(Level level, BlockPos pos)
	{
		BlockState state = level.getBlockState(pos);
		if(state.hasProperty(BlockStateProperties.POWERED) && state.getValue(BlockStateProperties.POWERED)
			// Only de-power blocks of this family.
			&& this.family.equals(DoorAdapterRegistry.familyOf(state.getBlock())))
		{
			// Only POWERED is changed. OPEN and the other properties keep their values.
			level.setBlock(pos, state.setValue(BlockStateProperties.POWERED, false), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
		}
	}

	@Override
	public void refreshRedstoneAt(Level level, BlockPos pos)
	{
		// Air never matches the door's block, so the same-block checks in plan do not drop this
		// update.
		level.neighborChanged(pos, Blocks.AIR, pos);
	}

	@Override
	public boolean dependsOnSupport(Level level, BlockPos doorPos, BlockState doorState)
	{
		// Only the bottom part of a door depends on the support below it.
		LeafCell cell = DoorViews.leafCell(doorState, this.family);
		// The cell is used without a null check, so the state must belong to this family.
		return cell.isDoor() && cell.part() == 0;
	}
}
