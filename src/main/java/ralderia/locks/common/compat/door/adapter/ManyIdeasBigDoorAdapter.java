/*
 * Adapts multi-block big doors from manyideas_core to the locks door system. shape reads a door's
 * origin, sizes and occupancy mask through the MultiBlockInvoker mixin and checks every filled
 * cell, and neighbour adds the mirrored second leaf of a double door. resolve packs both leaves
 * into a DoorBinding tagged with PROVIDER and SCHEMA. The bound methods then read or change those
 * packed member positions: closing, checking, reconciling, clearing power and refreshing redstone.
 * plan decides whether a use or a redstone change would open the door and which positions it
 * affects, and support is OK only when both mixin hooks report APPLIED.
 */
package ralderia.locks.common.compat.door.adapter;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorAdapter;
import ralderia.locks.common.compat.door.DoorAdapterRegistry;
import ralderia.locks.common.compat.door.DoorBinding;
import ralderia.locks.common.compat.door.DoorCompat;
import ralderia.locks.common.compat.door.DoorOutcome;
import ralderia.locks.common.compat.door.DoorPlan;
import ralderia.locks.common.compat.door.DoorRequest;
import ralderia.locks.common.compat.door.DoorTarget;
import ralderia.locks.common.compat.door.DoorViews;
import ralderia.locks.common.compat.door.LockStateResult;
import ralderia.locks.common.util.Transform;
import ralderia.locks.mixin.compat.door.manyideas.MultiBlockInvoker;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

public final class ManyIdeasBigDoorAdapter implements DoorAdapter, DoorAdapterRegistry.BindingProvider {
    /**
     * Single shared instance; the constructor is private.
     */
    public static final ManyIdeasBigDoorAdapter INSTANCE = new ManyIdeasBigDoorAdapter();

    /**
     * Provider tag written into every binding this adapter creates; ownsProvider accepts only this
     * exact string.
     */
    public static final String PROVIDER = "locks:manyideas_bigdoor";
    public static final int SCHEMA = 1;

    /**
     * Fully qualified class name matched against each class in a block's hierarchy, so
     * doubleDoorActive and setType can read that class's private fields by reflection.
     */
    private static final String BIG_DOOR = "de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.doors.BigDoor";
    private static final Set<String> HOOKS = Set.of(
            "ralderia.locks.mixin.compat.door.manyideas.MultiBlockInvoker",
            "ralderia.locks.mixin.compat.door.manyideas.BigDoorMixin");
    /**
     * Item id that makes a USE request return no plan.
     */
    private static final ResourceLocation REDSTONE_KEY = ResourceLocation.fromNamespaceAndPath("manyideas_core", "redstone_key");

    private ManyIdeasBigDoorAdapter() {
    }

    @Override
    public String id() {
        return "manyideas_big";
    }

    @Override
    public String modId() {
        return "manyideas_core";
    }

    @Override
    public boolean usesBinding() {
        return true;
    }

    @Override
    public boolean ownsProvider(final String provider) {
        return PROVIDER.equals(provider);
    }

    @Override
    public DoorCompat.Support support() {
        // The first hook that is missing or not applied decides the result; a hook with no record
        // at all gets a fixed reason string.
        for(final String hook : HOOKS) {
            final DoorCompat.Hook state = DoorCompat.hook(hook);
            if(state == null || state.state() != DoorCompat.HookState.APPLIED) {
                return DoorCompat.Support.unsupported(state == null
                        ? "protection hook " + hook + " was never offered"
                        : state.reason());
            }
        }
        return DoorCompat.Support.OK;
    }

    /**
     * zero is the origin cell, zSize is the door's width used to step to a second leaf, and
     * members holds the packed positions of the filled cells.
     */
    private record Shape(BlockPos zero, Direction facing, boolean leftHinge, int zSize, long[] members) {
    }

    /**
     * Used as control flow to carry a DoorOutcome out of shape; the constructor turns off
     * suppression and stack trace capture, so throwing it stays cheap.
     */
    private static final class Unreadable extends Exception {
        final DoorOutcome outcome;

        Unreadable(final DoorOutcome outcome) {
            super(null, null, false, false);
            this.outcome = outcome;
        }
    }

    private static Shape shape(final Level level, final BlockPos pos, final BlockState state) throws Unreadable {
        // A block without the mixin interface cannot be measured, so it is reported as an
        // unsupported version, not as a broken door.
        if(!(state.getBlock() instanceof MultiBlockInvoker inv)) throw new Unreadable(DoorOutcome.UNSUPPORTED_VERSION);
        final Block block = state.getBlock();
        final Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        // A block with no hinge property counts as left-hinged.
        final boolean left = !state.hasProperty(BlockStateProperties.DOOR_HINGE)
                || state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
        final BlockPos zero = inv.locks$getZeroPos(state, pos);
        final int xs = inv.locks$getXSize();
        final int ys = inv.locks$getYSize();
        final int zs = inv.locks$getZSize();
        // The product is computed as a long so that large sizes cannot overflow int before the
        // limit check; for example 2000 by 2000 by 2000 is 8,000,000,000. A size of zero or less
        // is rejected too.
        if(xs < 1 || ys < 1 || zs < 1 || (long)xs * ys * zs > DoorCompat.limits().maxMembers()) {
            throw new Unreadable(DoorOutcome.TOO_LARGE);
        }
        final boolean[][][] mask = inv.locks$hasBlockStatesAtPos();
        // x runs along facing, y upward and z clockwise of facing: facing north, cell (1, 2, 3) is
        // one block north, two up and three east of zero.
        final Direction zDir = facing.getClockWise();
        final List<Long> members = new ArrayList<>();
        for(int x = 0; x < xs; x++) {
            for(int y = 0; y < ys; y++) {
                for(int z = 0; z < zs; z++) {
                    // Cells outside the mask or marked false are skipped. A null mask therefore
                    // skips every cell and ends in INCOMPLETE below.
                    if(mask == null || x >= mask.length || y >= mask[x].length || z >= mask[x][y].length
                            || !mask[x][y][z]) continue;
                    final BlockPos at = zero.relative(facing, x).above(y).relative(zDir, z);
                    // One unreadable cell fails the whole door, so a partial member list is never
                    // returned.
                    if(!DoorViews.readable(level, at)) throw new Unreadable(DoorOutcome.INCOMPLETE);
                    final BlockState s = level.getBlockState(at);
                    // Each cell must be the same block and must report x, y and z properties equal
                    // to its own offset, so that a foreign or misaligned block fails the door.
                    if(!s.is(block) || DoorViews.intValue(s, "x", 0) != x
                            || DoorViews.intValue(s, "y", 0) != y
                            || DoorViews.intValue(s, "z", 0) != z) {
                        throw new Unreadable(DoorOutcome.INCOMPLETE);
                    }
                    members.add(at.asLong());
                }
            }
        }
        // A mask with no filled cells gives no members and counts as incomplete.
        if(members.isEmpty()) throw new Unreadable(DoorOutcome.INCOMPLETE);
        return new Shape(zero, facing, left, zs, members.stream().mapToLong(Long::longValue).toArray());
    }

    @Nullable
    private static Shape neighbour(final Level level, final Shape shape, final BlockState state) {
        // A door without a hinge property resolves as a single leaf.
        if(!doubleDoorActive(state.getBlock()) || !state.hasProperty(BlockStateProperties.DOOR_HINGE)) return null;
        // The second leaf starts zSize blocks from this leaf's origin, on the side away from the
        // hinge: facing north, left hinge and zSize 2 put it two blocks east.
        final BlockPos neighborPos = shape.zero().relative(
                shape.leftHinge() ? shape.facing().getClockWise() : shape.facing().getCounterClockWise(),
                shape.zSize());
        if(!DoorViews.readable(level, neighborPos)) return null;
        final BlockState other = level.getBlockState(neighborPos);
        if(!"manyideas_big".equals(DoorAdapterRegistry.familyOf(other.getBlock()))
                || !(other.getBlock() instanceof MultiBlockInvoker inv)) {
            return null;
        }
        // The partner must be its own origin cell, face the same way and have the opposite hinge;
        // two left-hinged doors side by side are not paired.
        if(!inv.locks$getZeroPos(other, neighborPos).equals(neighborPos)
                || other.getValue(BlockStateProperties.HORIZONTAL_FACING) != shape.facing()
                || !other.hasProperty(BlockStateProperties.DOOR_HINGE)
                || other.getValue(BlockStateProperties.DOOR_HINGE)
                == state.getValue(BlockStateProperties.DOOR_HINGE)) {
            return null;
        }
        // A partner that cannot be measured leaves this door as a single leaf instead of failing
        // it.
        try {
            return shape(level, neighborPos, other);
        } catch(final Unreadable e) {
            return null;
        }
    }

    /**
     * Returns false when no class in the hierarchy has the BIG_DOOR name, and true when the field
     * is found but cannot be read.
     */
    private static boolean doubleDoorActive(final Block block) {
        for(Class<?> c = block.getClass(); c != null; c = c.getSuperclass()) {
            if(!BIG_DOOR.equals(c.getName())) continue;
            try {
                final Field field = c.getDeclaredField("doubleDoorActive");
                field.setAccessible(true);
                return field.getBoolean(block);
            } catch(ReflectiveOperationException | RuntimeException e) {
                // Assume the double door is active when the field cannot be read.
                return true;
            }
        }
        return false;
    }

    @Override
    public DoorTarget resolve(final Level level, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        final Shape shape;
        try {
            shape = shape(level, pos, state);
        } catch(final Unreadable e) {
            return DoorTarget.fail(this, e.outcome);
        }
        final Shape pair = neighbour(level, shape, state);
        final long[] members = pair == null ? shape.members() : concat(shape.members(), pair.members());
        if(members.length > DoorCompat.limits().maxMembers()) return DoorTarget.fail(this, DoorOutcome.TOO_LARGE);
        final DoorBinding binding = DoorBinding.of(PROVIDER, SCHEMA, shape.zero(),
                members, members, 1, null);
        return DoorTarget.bound(this, binding,
                Transform.fromDirection(shape.facing(), Direction.NORTH));
    }

    /**
     * Leaf a keeps its order and leaf b follows it.
     */
    private static long[] concat(final long[] a, final long[] b) {
        final long[] out = new long[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Override
    @Nullable
    public DoorPlan plan(final Level level, final BlockPos pos, final BlockState state, final DoorRequest request) {
        final boolean open = DoorViews.bool(state, BlockStateProperties.OPEN);
        final boolean opens;
        switch(request.kind()) {
            case USE -> {
                if(!request.held().isEmpty()
                        && REDSTONE_KEY.equals(BuiltInRegistries.ITEM.getKey(request.held().getItem()))
                        || !openable(state, true)) {
                    return null;
                }
                opens = !open;
            }
            case NEIGHBOR_CHANGED -> {
                if(level.isClientSide || request.neighbor() == state.getBlock()
                        || !openable(state, false)) {
                    return null;
                }
                // A redstone change opens only a door that is closed and not yet marked powered.
                opens = !open && !DoorViews.bool(state, BlockStateProperties.POWERED);
            }
            default -> {
                return null;
            }
        }
        // Closing is never planned here.
        if(!opens) return null;

        final Shape shape;
        try {
            shape = shape(level, pos, state);
        } catch(final Unreadable e) {
            return DoorPlan.failed(this, e.outcome, pos);
        }
        // A set removes any position that appears in both leaves.
        final LongSet affected = new LongOpenHashSet(shape.members());
        final Shape pair = neighbour(level, shape, state);
        if(pair != null) affected.addAll(new LongOpenHashSet(pair.members()));
        // For redstone changes, at least one cell of either leaf must receive a signal, so a
        // change next to an unpowered door gives no plan.
        if(request.kind() == DoorRequest.Kind.NEIGHBOR_CHANGED && !powered(level, affected)) return null;
        return new DoorPlan(this, DoorOutcome.RESOLVED, true,
                affected, new LongOpenHashSet(affected));
    }

    /**
     * Stops at the first position with a neighbour signal.
     */
    private static boolean powered(final Level level, final LongSet positions) {
        for(final long p : positions) {
            if(level.hasNeighborSignal(BlockPos.of(p))) return true;
        }
        return false;
    }

    /**
     * Doors without an opened_by property, or with an unknown value, are openable either way;
     * nothing blocks both ways, hand allows only use and redstone allows only signals.
     */
    private static boolean openable(final BlockState state, final boolean byHand) {
        final String mode = DoorViews.valueName(state, "opened_by");
        if(mode == null) return true;
        return switch(mode) {
            case "nothing" -> false;
            case "hand" -> byHand;
            case "redstone" -> !byHand;
            default -> true;
        };
    }

    @Override
    public LockStateResult closeAt(final Level level, final BlockPos pos, @Nullable final Entity source) {
        final DoorTarget target = resolve(level, pos);
        if(!target.resolved()) return LockStateResult.fromOutcome(target.outcome());
        return closeBound(level, target.binding(), source);
    }

    @Override
    public LockStateResult closeBound(final Level level, final DoorBinding binding, @Nullable final Entity source) {
        boolean changed = false;
        Block block = null;
        // Every member is checked before any is closed, so a missing one leaves the door as it was.
        for(final long packed : binding.members()) {
            final BlockPos p = BlockPos.of(packed);
            if(!level.hasChunkAt(p) || !"manyideas_big".equals(DoorAdapterRegistry.familyOf(level.getBlockState(p).getBlock()))) {
                return LockStateResult.INCOMPLETE;
            }
        }
        for(final long packed : binding.members()) {
            final BlockPos p = BlockPos.of(packed);
            final BlockState s = level.getBlockState(p);
            block = s.getBlock();
            // Only open members are written, and changed records whether any was.
            if(DoorViews.bool(s, BlockStateProperties.OPEN)) {
                level.setBlock(p, s.setValue(BlockStateProperties.OPEN, false), Block.UPDATE_ALL);
                changed = true;
            }
        }
        // The check runs after the writes, so a member that stays open gives OBSTRUCTED even
        // though the others are already closed.
        if(!isClosedBound(level, binding)) return LockStateResult.OBSTRUCTED;
        // One sound is played at the anchor, using the set type of the last member's block.
        if(changed && block != null) {
            final BlockSetType type = setType(block);
            level.playSound(null, binding.anchorPos(), type.doorClose(), SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        return changed ? LockStateResult.SUCCESS : LockStateResult.ALREADY_CLOSED;
    }

    /**
     * Falls back to oak when no class matches or the field is missing, unreadable or not a
     * BlockSetType.
     */
    private static BlockSetType setType(final Block block) {
        for(Class<?> c = block.getClass(); c != null; c = c.getSuperclass()) {
            if(!BIG_DOOR.equals(c.getName())) continue;
            try {
                final Field field = c.getDeclaredField("type");
                field.setAccessible(true);
                if(field.get(block) instanceof BlockSetType type) return type;
            } catch(ReflectiveOperationException | RuntimeException e) {
                // Fall through to the default type below.
            }
        }
        return BlockSetType.OAK;
    }

    @Override
    public boolean isClosedAt(final Level level, final BlockPos pos) {
        final DoorTarget target = resolve(level, pos);
        return target.resolved() && isClosedBound(level, target.binding());
    }

    @Override
    public boolean isClosedBound(final Level level, final DoorBinding binding) {
        // An unloaded member counts as not closed.
        for(final long packed : binding.members()) {
            final BlockPos p = BlockPos.of(packed);
            if(!level.hasChunkAt(p) || DoorViews.bool(level.getBlockState(p), BlockStateProperties.OPEN)) {
                return false;
            }
        }
        return true;
    }

    @Override
    @Nullable
    public DoorBinding reconcile(final Level level, final DoorBinding binding) {
        final List<Long> survivors = new ArrayList<>();
        for(final long packed : binding.members()) {
            final BlockPos p = BlockPos.of(packed);
            if(!level.hasChunkAt(p)) throw new DoorAdapter.IncompleteException();
            if("manyideas_big".equals(DoorAdapterRegistry.familyOf(level.getBlockState(p).getBlock()))) {
                survivors.add(packed);
            }
        }
        if(survivors.isEmpty()) return null;
        final long[] kept = survivors.stream().mapToLong(Long::longValue).toArray();
        final DoorBinding next = binding.withSurvivingControls(kept, kept);
        // When the geometry is unchanged the original binding object is returned, not the rebuilt
        // one.
        return next == null ? null : next.sameGeometry(binding) ? binding : next;
    }

    @Override
    public void clearPoweredBound(final Level level, final DoorBinding binding) {
        // Unloaded members and members that are not powered or not in the family are skipped.
        for(final long packed : binding.members()) {
            final BlockPos p = BlockPos.of(packed);
            if(!level.hasChunkAt(p)) continue;
            final BlockState s = level.getBlockState(p);
            if(!DoorViews.bool(s, BlockStateProperties.POWERED)
                    || !"manyideas_big".equals(DoorAdapterRegistry.familyOf(s.getBlock()))) continue;
            // The flags update clients at once but do not notify neighbours, so clearing the flag
            // does not start a new redstone update.
            level.setBlock(p, s.setValue(BlockStateProperties.POWERED, false), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
        }
    }

    @Override
    public void refreshRedstoneBound(final Level level, final DoorBinding binding) {
        // Only the anchor is poked; members elsewhere are not touched.
        final BlockPos anchor = binding.anchorPos();
        if(level.hasChunkAt(anchor)
                && "manyideas_big".equals(DoorAdapterRegistry.familyOf(level.getBlockState(anchor).getBlock()))) {
            // Air is passed as the changed neighbour, with the anchor as its position, so the
            // anchor block re-reads its redstone input.
            level.neighborChanged(anchor, Blocks.AIR, anchor);
        }
    }
}
