/*
 * Lets the lock system treat one of these garage doors as a single bound door. resolve walks the
 * door from a clicked position through the planner of the installed family and packs the result
 * into a DoorBinding, with the block id, plus the facing for the persistent family, as extras.
 * plan turns uses, neighbour updates and helper calls into simulations. closeBound closes each
 * part through the MacawGarageAccess hooks and then re-verifies. reconcile, migrate and expand
 * keep stored bindings in step with the world. The family is looked up once from the installed mod
 * version and cached, and a binding whose provider differs from the current family is refused when
 * closing or checking, but may be migrated by reconcile.
 */
package ralderia.locks.common.compat.door.adapter;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorAdapter;
import ralderia.locks.common.compat.door.DoorAdapterRegistry;
import ralderia.locks.common.compat.door.DoorBinding;
import ralderia.locks.common.compat.door.DoorCompat;
import ralderia.locks.common.compat.door.DoorLimits;
import ralderia.locks.common.compat.door.DoorOutcome;
import ralderia.locks.common.compat.door.DoorPlan;
import ralderia.locks.common.compat.door.DoorRequest;
import ralderia.locks.common.compat.door.DoorTarget;
import ralderia.locks.common.compat.door.DoorViews;
import ralderia.locks.common.compat.door.LockStateResult;
import ralderia.locks.common.compat.door.plan.CellView;
import ralderia.locks.common.compat.door.plan.GarageCell;
import ralderia.locks.common.compat.door.plan.PersistentGaragePlanner;
import ralderia.locks.common.compat.door.plan.RetractingGaragePlanner;
import ralderia.locks.common.compat.door.plan.Simulation;
import ralderia.locks.common.util.Transform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Macaw's Doors garage door adapter. The installed version selects one of two garage families,
 * "retracting" or the persistent one, and each family has its own planner
 * ({@link RetractingGaragePlanner}, {@link PersistentGaragePlanner}) and its own binding provider.
 * This class resolves targets, builds plans, closes doors through {@link MacawGarageAccess},
 * and keeps bindings up to date when the installed family changes.
 */
public final class MacawGarageAdapter implements DoorAdapter, DoorAdapterRegistry.BindingProvider
{
    /**
     * Shared instance; the helper methods below compare block families against its id().
     */
    public static final MacawGarageAdapter INSTANCE = new MacawGarageAdapter();

    /**
     * Used both to look up the installed version and as the namespace of the garage sound id.
     */
    public static final String MOD_ID = "mcwdoors";

    /** Mixin hooks that must be applied for the matching family to be supported. */
    public static final String RETRACTING_HOOK = "ralderia.locks.mixin.compat.door.mcwdoors.RetractingGarageDoorMixin";
    /**
     * support() demands only the hook of the current family, so one family works even when the
     * other hook is absent.
     */
    public static final String PERSISTENT_HOOK = "ralderia.locks.mixin.compat.door.mcwdoors.PersistentGarageDoorMixin";

    /** Binding extra: the door block id. */
    private static final String KEY_BLOCK = "Block";

    /** Binding extra: the persistent door's facing. */
    private static final String KEY_FACING = "Facing";

    /**
     * Played by closeBound only when at least one door part was actually toggled.
     */
    private static final ResourceLocation GARAGE_SOUND = ResourceLocation.fromNamespaceAndPath(MOD_ID, "block.garage");

    /** Cached family tag; empty when the installed version is unsupported. */
    private volatile String family;

    /**
     * Private so that INSTANCE is the only adapter object.
     */
    private MacawGarageAdapter()
    {
    }

    @Override
    public String id()
    {
        // DoorAdapterRegistry.familyOf is compared against this id in blockOf, migrate and the
        // redstone helpers to confirm a block belongs to this adapter.
        return "mcwdoors_garage";
    }

    @Override
    public String modId()
    {
        return MOD_ID;
    }

    @Override
    public boolean usesBinding()
    {
        return true;
    }

    @Override
    public boolean ownsProvider(String provider)
    {
        // Both provider ids are accepted whatever family is installed, so bindings written under
        // the other family are still claimed here and can reach reconcile and migrate.
        return "locks:mcwdoors_retracting".equals(provider) || "locks:mcwdoors_persistent".equals(provider);
    }

    /** Garage family of the installed version, or null if unsupported; cached via {@link DoorCompat#macawGarageFamily}. */
    @Nullable
    public String family()
    {
        // The volatile field is read once into a local; null means "not looked up yet", while an
        // empty string records a lookup that found no supported family, so the version check is
        // not repeated.
        String f = this.family;
        if(f == null)
        {
            f = DoorCompat.macawGarageFamily(DoorCompat.modVersion(MOD_ID));
            this.family = f == null ? "" : f;
        }
        // Turns the empty marker back into null for callers.
        return f.isEmpty() ? null : f;
    }

    private boolean retracting()
    {
        // Any family other than "retracting", including an unsupported one, makes this false.
        return "retracting".equals(this.family());
    }

    /** The provider id that bindings carry for the installed family. */
    private String currentProvider()
    {
        // With an unsupported version this yields the persistent id, so callers test family() for
        // null first.
        return this.retracting() ? "locks:mcwdoors_retracting" : "locks:mcwdoors_persistent";
    }

    @Override
    public DoorCompat.Support support()
    {
        String version = DoorCompat.modVersion(MOD_ID);
        String f = this.family();
        if(f == null) return DoorCompat.Support.unsupported("garage doors are verified only for Macaw's Doors 1.1.2 and 1.1.5 (installed: " + version + ")");
        String hook = this.retracting() ? RETRACTING_HOOK : PERSISTENT_HOOK;
        // A one-element set asks only whether the current family's hook was applied.
        if(!DoorCompat.hooksApplied(Set.of(hook)))
        {
            // A null hook state means the mixin was never offered, which gets its own reason text.
            DoorCompat.Hook state = DoorCompat.hook(hook);
            return DoorCompat.Support.unsupported("protection hook not applied: " + (state == null ? "never offered" : state.reason()));
        }
        return DoorCompat.Support.OK;
    }

    // ---- resolution -------------------------------------------------------

    @Override
    public DoorTarget resolve(Level level, BlockPos pos)
    {
        String f = this.family();
        // Without a supported family, nothing is planned and the target fails with
        // UNSUPPORTED_VERSION.
        if(f == null) return DoorTarget.fail(this, DoorOutcome.UNSUPPORTED_VERSION);
        BlockState state = level.getBlockState(pos);
        DoorLimits limits = DoorCompat.limits();
        CellView<GarageCell> view = DoorViews.garage(level);
        CompoundTag extra = new CompoundTag();
        // The block id is stored so blockOf can recover the door block later even when the anchor
        // chunk is not loaded.
        extra.putString(KEY_BLOCK, BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());

        DoorBinding binding;
        if(this.retracting())
        {
            RetractingGaragePlanner.Resolution res = RetractingGaragePlanner.resolve(view, pos, limits.budget());
            if(!res.outcome().resolved()) return DoorTarget.fail(this, res.outcome());
            RetractingGaragePlanner.Assembly assembly = res.assembly();
            // Size check over the full closed column of each control.
            long closedFootprint = 0;
            // Each column counts every cell from potentialLow up to its top, inclusive: a top at
            // y=70 with potentialLow 66 adds 5. The sum is kept as a long so large columns cannot
            // overflow int.
            for(RetractingGaragePlanner.Column column : assembly.columns().values())
                closedFootprint += (long) column.top().getY() - column.potentialLow() + 1;
            // A footprint equal to maxMembers is still allowed; only a larger one fails.
            if(closedFootprint > limits.maxMembers()) return DoorTarget.fail(this, DoorOutcome.TOO_LARGE);
            // The arguments are provider, schema 1, anchor, controls, members, revision 1 and
            // extras; the retracting family keeps its controls separate from its members.
            binding = DoorBinding.of("locks:mcwdoors_retracting", 1, assembly.anchor(), assembly.controls(),
                    assembly.members(), 1, extra);
        }
        else
        {
            PersistentGaragePlanner.Resolution res = PersistentGaragePlanner.resolve(view, pos, limits.budget());
            if(!res.outcome().resolved()) return DoorTarget.fail(this, res.outcome());
            PersistentGaragePlanner.Assembly assembly = res.assembly();
            extra.putString(KEY_FACING, assembly.facing().getSerializedName());
            // The persistent family passes its members as controls too, so every member is a
            // control.
            binding = DoorBinding.of("locks:mcwdoors_persistent", 1, assembly.anchor(), assembly.members(),
                    assembly.members(), 1, extra);
        }
        // Transform relative to a north-facing door.
        Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
        // The facing comes from the clicked block's HORIZONTAL_FACING and defaults to NORTH when
        // that property is absent.
        return DoorTarget.bound(this, binding, Transform.fromDirection(facing, Direction.NORTH));
    }

    @Override
    @Nullable
    public DoorPlan plan(Level level, BlockPos pos, BlockState state, DoorRequest request)
    {
        // A null plan means the request causes no planned door change.
        if(this.family() == null) return null;
        Block block = state.getBlock();
        CellView<GarageCell> view = DoorViews.garage(level);
        DoorLimits.Budget budget = DoorCompat.limits().budget();
        boolean retracting = this.retracting();
        Simulation<GarageCell> sim = switch(request.kind())
        {
            case USE ->
                // Using the door while holding its own block item is not planned.
                !request.held().isEmpty() && request.held().getItem() == block.asItem() ? null
                        : retracting ? RetractingGaragePlanner.simulateUse(view, pos, budget)
                                : PersistentGaragePlanner.simulateUse(view, pos, budget);
            case NEIGHBOR_CHANGED ->
            {
                // Redstone reactions are planned only on the server.
                if(level.isClientSide) yield null; // server only
                // The door counts as powered if its own position has a signal, or the position
                // below it (retracting) or above it (persistent) does.
                boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(retracting ? pos.below() : pos.above());
                // When the powered state already matches the POWERED property, nothing changes and
                // no plan is made.
                if(powered == DoorViews.bool(state, BlockStateProperties.POWERED)) yield null;
                yield retracting ? RetractingGaragePlanner.simulateNeighborChanged(view, pos, powered, budget)
                        : PersistentGaragePlanner.simulateNeighborChanged(view, pos, powered, budget);
            }
            case HELPER ->
            {
                // A missing facing defaults to NORTH for the retracting toggle.
                if(retracting) yield RetractingGaragePlanner.simulateToggle(view, block, pos, request.open(),
                        request.facing() == null ? Direction.NORTH : request.facing(), budget);
                // The persistent family uses simulateOpenDoor when no facing is given, and
                // simulateGarageDoor with an explicit facing otherwise.
                yield request.facing() == null
                        ? PersistentGaragePlanner.simulateOpenDoor(view, block, pos, request.open(), budget)
                        : PersistentGaragePlanner.simulateGarageDoor(view, block, pos, request.open(), request.facing(), budget);
            }
            // Request kinds not listed produce no plan.
            default -> null;
        };
        return sim == null ? null : DoorPlan.fromSimulation(this, sim, pos);
    }

    // ---- enforcement ------------------------------------------------------

    @Override
    public LockStateResult closeAt(Level level, BlockPos pos, @Nullable Entity source)
    {
        // The door is re-resolved on every call, and a failed resolution is mapped straight to a
        // lock result.
        DoorTarget target = this.resolve(level, pos);
        if(!target.resolved()) return LockStateResult.fromOutcome(target.outcome());
        return this.closeBound(level, target.binding(), source);
    }

    @Override
    public LockStateResult closeBound(Level level, DoorBinding binding, @Nullable Entity source)
    {
        if(this.family() == null) return LockStateResult.UNSUPPORTED;
        // A binding from the other family is not closed here; reconcile handles it.
        if(!binding.provider.equals(this.currentProvider())) return LockStateResult.UNSUPPORTED; // binding from the other family
        Block block = blockOf(level, binding);
        // Without a known door block, the door cannot be checked, so the result is INCOMPLETE.
        if(block == null) return LockStateResult.INCOMPLETE;
        CellView<GarageCell> view = DoorViews.garage(level);
        DoorLimits limits = DoorCompat.limits();
        boolean changed = false;
        if(this.retracting())
        {
            // The block must expose the retracting access hook; otherwise the door cannot be
            // driven.
            if(!(block instanceof MacawGarageAccess.Retracting access)) return LockStateResult.UNSUPPORTED;
            RetractingGaragePlanner.ClosePlan plan = RetractingGaragePlanner.planClose(view, block, binding.controls(), limits.budget());
            // Every readiness other than the three failures listed falls through to the toggling
            // loop.
            switch(plan.result())
            {
                case INCOMPLETE:
                    return LockStateResult.INCOMPLETE;
                case OBSTRUCTED:
                    return LockStateResult.OBSTRUCTED;
                case TOO_LARGE:
                    return LockStateResult.TOO_LARGE;
                default:
                    break;
            }
            for(BlockPos top : plan.topsToClose())
            {
                // Each column top is read together with the cell beneath it.
                GarageCell cell = view.cell(top), below = view.cell(top.below());
                if(cell == null || below == null) return LockStateResult.INCOMPLETE;
                // CONFLICT means the stored top no longer holds this door's top part.
                if(!cell.isBlock(block) || cell.part() != GarageCell.Part.TOP) return LockStateResult.CONFLICT;
                // A closed top with a non-air cell below needs no toggle.
                if(!cell.open() && !below.isAir()) continue; // already closed
                // A column with nothing below must still be closable on its own.
                if(below.isAir())
                {
                    // The column is re-planned on its own. A non-READY result stops the loop with
                    // OBSTRUCTED, and columns toggled earlier in this loop stay closed.
                    RetractingGaragePlanner.ClosePlan again = RetractingGaragePlanner.planClose(view, block, new long[] { top.asLong() }, limits.budget());
                    if(again.result() != RetractingGaragePlanner.Readiness.READY) return LockStateResult.OBSTRUCTED;
                }
                // Each column is closed using the facing stored in its own top cell.
                access.locks$toggleDoor(level, top, false, cell.facing());
                changed = true;
            }
            // Closure is checked again over all controls after every toggle, so a column that did
            // not close yields OBSTRUCTED.
            if(!RetractingGaragePlanner.verifyClosed(view, block, binding.controls())) return LockStateResult.OBSTRUCTED;
        }
        else
        {
            if(!(block instanceof MacawGarageAccess.Persistent access)) return LockStateResult.UNSUPPORTED;
            // The facing comes from the binding extras, not from the world.
            Direction facing = facingOf(binding);
            // A null seed list means part of the door could not be read.
            List<BlockPos> seeds = PersistentGaragePlanner.planClose(view, block, facing, binding.members(), limits.budget());
            if(seeds == null) return LockStateResult.INCOMPLETE;
            for(BlockPos seed : seeds)
            {
                GarageCell cell = view.cell(seed);
                if(cell == null) return LockStateResult.INCOMPLETE;
                // Only seeds that still hold this door's block and are open are toggled; the rest
                // are skipped.
                if(cell.isBlock(block) && cell.open())
                {
                    access.locks$garageDoor(level, seed, false, facing);
                    changed = true;
                }
            }
            // Closure is verified over all members after toggling.
            if(!PersistentGaragePlanner.verifyClosed(view, block, facing, binding.members())) return LockStateResult.OBSTRUCTED;
        }
        if(changed)
        {
            // The sound may be missing from the registry, in which case closing still succeeds
            // silently. Pitch ranges from 0.8 to 0.9.
            SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(GARAGE_SOUND);
            if(sound != null) level.playSound(null, binding.anchorPos(), sound, SoundSource.BLOCKS, 0.5F, level.random.nextFloat() * 0.1F + 0.8F);
            return LockStateResult.SUCCESS;
        }
        // Nothing needed toggling and verification passed.
        return LockStateResult.ALREADY_CLOSED;
    }

    @Override
    public boolean isClosedAt(Level level, BlockPos pos)
    {
        // A position that does not resolve counts as not closed.
        DoorTarget target = this.resolve(level, pos);
        return target.resolved() && this.isClosedBound(level, target.binding());
    }

    @Override
    public boolean isClosedBound(Level level, DoorBinding binding)
    {
        Block block = blockOf(level, binding);
        // Any unknown block, unsupported version or foreign provider reports the door as not
        // closed.
        if(block == null || this.family() == null || !binding.provider.equals(this.currentProvider())) return false;
        CellView<GarageCell> view = DoorViews.garage(level);
        return this.retracting() ? RetractingGaragePlanner.verifyClosed(view, block, binding.controls())
                : PersistentGaragePlanner.verifyClosed(view, block, facingOf(binding), binding.members());
    }

    // ---- lifecycle --------------------------------------------------------

    /**
     * Re-derives the binding from its surviving controls: null once none survive, the binding
     * itself when the geometry is unchanged, and an {@link DoorAdapter.IncompleteException} while
     * the region cannot be read.
     */
    @Override
    @Nullable
    public DoorBinding reconcile(Level level, DoorBinding binding)
    {
        // With no supported family, the binding cannot be re-derived, so it is kept unchanged.
        if(this.family() == null) return binding; // unsupported version: keep
        if(!binding.provider.equals(this.currentProvider()))
        {
            // Binding from the other family: migrate it where possible.
            return this.migrate(level, binding);
        }
        Block block = blockOf(level, binding);
        // A binding whose door block cannot be determined is kept rather than dropped.
        if(block == null) return binding;
        CellView<GarageCell> view = DoorViews.garage(level);
        long[] survivors, members;
        if(this.retracting())
        {
            // Controls are re-read: null means the region is unreadable, and an empty array means
            // the door is gone, so the binding is dropped.
            survivors = RetractingGaragePlanner.survivingControls(view, block, binding.controls());
            if(survivors == null) throw new DoorAdapter.IncompleteException();
            if(survivors.length == 0) return null;
            // Re-derive membership from the surviving controls.
            members = RetractingGaragePlanner.currentMembers(view, block, survivors, DoorCompat.limits());
            if(members == null) throw new DoorAdapter.IncompleteException();
        }
        else
        {
            survivors = PersistentGaragePlanner.surviving(view, block, facingOf(binding), binding.members());
            if(survivors == null) throw new DoorAdapter.IncompleteException();
            if(survivors.length == 0) return null;
            // For the persistent family, the surviving members are also the controls.
            members = survivors;
        }
        // A null result drops the binding. When the geometry is unchanged, the original object is
        // returned, so callers see no change.
        DoorBinding next = binding.withSurvivingControls(survivors, members);
        if(next == null) return null;
        return next.sameGeometry(binding) ? binding : next;
    }

    /** Rebinds a persistent-provider binding to the retracting provider by re-resolving at the
     *  anchor; the binding is kept when that fails or leaves out one of its old members. */
    private DoorBinding migrate(Level level, DoorBinding binding)
    {
        // Only persistent-to-retracting migration exists; every other provider mismatch keeps the
        // binding as it is.
        if(!this.retracting() || !"locks:mcwdoors_persistent".equals(binding.provider)) return binding;
        BlockPos anchor = binding.anchorPos();
        // An unreadable anchor throws rather than returning, so the caller can retry later.
        if(!DoorViews.readable(level, anchor)) throw new DoorAdapter.IncompleteException();
        BlockState state = level.getBlockState(anchor);
        // The anchor must still hold a block of this adapter's family.
        if(!MacawGarageAdapter.INSTANCE.id().equals(DoorAdapterRegistry.familyOf(state.getBlock()))) return binding;
        DoorTarget target = this.resolve(level, anchor);
        if(!target.resolved()) return binding;
        DoorBinding fresh = target.binding();
        // Every old member still holding the door block must be part of the re-derivation.
        for(long packed : binding.members())
        {
            BlockPos p = BlockPos.of(packed);
            if(!DoorViews.readable(level, p)) throw new DoorAdapter.IncompleteException();
            // If any old member still holds the anchor's block but the fresh binding leaves it
            // out, the old binding is kept. For example, a door split by a removed part keeps its
            // old binding.
            if(level.getBlockState(p).is(state.getBlock()) && !fresh.isMember(packed)) return binding;
        }
        // The fresh geometry and extras are used, but the revision continues from the old binding.
        return DoorBinding.of(fresh.provider, fresh.schema, fresh.anchorPos(),
                fresh.controls(), fresh.members(), binding.nextRevision(), fresh.extra());
    }

    /**
     * Adopts the re-resolved door at the anchor when its controls include all old controls and
     * its controls or members differ; the revision advances.
     */
    @Override
    public DoorBinding expand(Level level, DoorBinding binding)
    {
        // Unsupported versions, foreign providers and unreadable anchors return the binding
        // unchanged.
        if(this.family() == null || !binding.provider.equals(this.currentProvider())
                || !DoorViews.readable(level, binding.anchorPos())) return binding;
        DoorTarget target = this.resolve(level, binding.anchorPos());
        if(!target.resolved()) return binding;
        DoorBinding fresh = target.binding();
        long[] oldControls = binding.controls();
        // Every old control must also be a control in the re-resolved door.
        for(long c : oldControls)
            if(!fresh.isControl(c)) return binding; // not an expansion of the old controls
        // Since every old control is in the fresh set, an equal control count means no control was
        // added; if the members also match element by element, nothing grew.
        if(fresh.controlCount() == binding.controlCount() && Arrays.equals(fresh.members(), binding.members()))
            return binding;
        // Provider, schema and extras are kept from the old binding; only controls, members and
        // the revision change.
        return DoorBinding.of(binding.provider, binding.schema, binding.anchorPos(),
                fresh.controls(), fresh.members(), binding.nextRevision(), binding.extra());
    }

    @Override
    public void clearPoweredBound(Level level, DoorBinding binding)
    {
        // Only this binding's members are touched.
        for(long packed : binding.members())
        {
            BlockPos p = BlockPos.of(packed);
            // Members in unloaded chunks are skipped, not loaded.
            if(!level.hasChunkAt(p)) continue;
            BlockState state = level.getBlockState(p);
            // Only members that are powered and belong to this adapter's family are reset. The
            // flags update clients immediately without notifying neighbours.
            if(state.hasProperty(BlockStateProperties.POWERED) && state.getValue(BlockStateProperties.POWERED)
                    && MacawGarageAdapter.INSTANCE.id().equals(DoorAdapterRegistry.familyOf(state.getBlock())))
                level.setBlock(p, state.setValue(BlockStateProperties.POWERED, false), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
        }
    }

    @Override
    public void clearPoweredAt(Level level, BlockPos pos)
    {
        // Nothing happens when the position does not resolve to a door.
        DoorTarget target = this.resolve(level, pos);
        if(target.resolved()) this.clearPoweredBound(level, target.binding());
    }

    @Override
    public void refreshRedstoneBound(Level level, DoorBinding binding)
    {
        for(long packed : binding.members())
        {
            BlockPos p = BlockPos.of(packed);
            // Only loaded members of this family are refreshed; AIR and the member's own position
            // are passed as the changed neighbour.
            if(level.hasChunkAt(p) && MacawGarageAdapter.INSTANCE.id().equals(
                    DoorAdapterRegistry.familyOf(level.getBlockState(p).getBlock())))
                level.neighborChanged(p, Blocks.AIR, p); // the members react like a neighbor moved
        }
    }

    @Override
    public void refreshRedstoneAt(Level level, BlockPos pos)
    {
        // Nothing happens when the position does not resolve to a door.
        DoorTarget target = this.resolve(level, pos);
        if(target.resolved()) this.refreshRedstoneBound(level, target.binding());
    }

    // ---- binding extras ---------------------------------------------------

    @Nullable
    private static Block blockOf(Level level, DoorBinding binding)
    {
        CompoundTag extra = binding.extra();
        // The stored block id is tried first. An unparsable or unregistered id, or air, falls
        // through to reading the anchor.
        if(extra != null && extra.contains(KEY_BLOCK))
        {
            ResourceLocation key = ResourceLocation.tryParse(extra.getString(KEY_BLOCK));
            Block block = key == null ? null : BuiltInRegistries.BLOCK.getOptional(key).orElse(null);
            if(block != null && block != Blocks.AIR) return block;
        }
        BlockPos anchor = binding.anchorPos();
        // The anchor is read only when its chunk is loaded, and its block is accepted only if it
        // belongs to this adapter's family.
        if(!level.hasChunkAt(anchor)) return null;
        Block block = level.getBlockState(anchor).getBlock();
        return MacawGarageAdapter.INSTANCE.id().equals(DoorAdapterRegistry.familyOf(block)) ? block : null;
    }

    private static Direction facingOf(DoorBinding binding)
    {
        CompoundTag extra = binding.extra();
        // A missing or unrecognized facing name falls back to NORTH, matching the default used in
        // resolve.
        Direction facing = extra == null ? null : Direction.byName(extra.getString(KEY_FACING));
        return facing == null ? Direction.NORTH : facing;
    }
}
