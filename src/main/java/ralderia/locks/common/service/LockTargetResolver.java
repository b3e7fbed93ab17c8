package ralderia.locks.common.service;

import javax.annotation.Nullable;

import ralderia.locks.common.init.LocksBlockTags;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.Transform;
import ralderia.locks.common.worldgen.LockGenerationPolicy;
import ralderia.locks.common.worldgen.locks.ChestGeometry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/**
 * Decides whether a block position is lockable and what its box is.
 *
 * <p>The returned {@link Target} provides the exact footprint plus the canonical
 * block position, the {@link Transform} that maps this orientation into the
 * stored NORTH-facing space, and a {@link Kind}.</p>
 */
public final class LockTargetResolver
{
    /**
     * Each constant carries a lowercase string id next to its enum name.
     */
    public enum Kind
    {
        SINGLE_CHEST("single_chest"),
        DOUBLE_CHEST("double_chest"),
        BARREL("barrel"),
        DOOR("door"),
        /** Bounds that match no resolvable target. */
        CUSTOM("custom");

        public final String id;

        Kind(String id)
        {
            this.id = id;
        }

        /**
         * The worldgen-policy view of this kind: barrels and doors keep their
         * own kind, everything else counts as a chest.
         */
        public LockGenerationPolicy.TargetKind generationKind()
        {
            return switch (this)
            {
                case BARREL -> LockGenerationPolicy.TargetKind.BARREL;
                case DOOR -> LockGenerationPolicy.TargetKind.DOOR;
                default -> LockGenerationPolicy.TargetKind.CHEST;
            };
        }
    }

    /**
     * Resolution mode.
     *
     * <ul>
     *   <li>{@link #STRICT}: requires the partner chunk to be available and the
     *       partner half to match.</li>
     *   <li>{@link #GENERATION}: only the canonical half of a double chest
     *       resolves; its partner is checked only when it is already decorated
     *       or in the same chunk.</li>
     * </ul>
     */
    public enum Mode
    {
        STRICT, GENERATION
    }

    /**
     * canonical is the position every block of the target resolves to: the lower door half, the
     * chosen chest half, or the block itself. Both corners of bounds are block positions, so a
     * single block is Cuboid6i(pos, pos).
     */
    public record Target(Kind kind, BlockPos canonical, Cuboid6i bounds, Transform transform)
    {
    }

    /** Reports whether the chunk at the given chunk coordinates is ready. */
    public interface ChunkGate
    {
        boolean isChunkReady(int cx, int cz);
    }

    /**
     * Built only through of() or reject(), so exactly one of target and rejection is non-null.
     * ok() tests the target alone.
     */
    public record Resolution(@Nullable Target target, @Nullable LockGenerationPolicy.Rejection rejection)
    {
        static Resolution of(Target target)
        {
            return new Resolution(target, null);
        }

        static Resolution reject(LockGenerationPolicy.Rejection rejection)
        {
            return new Resolution(null, rejection);
        }

        public boolean ok()
        {
            return this.target != null;
        }
    }

    private LockTargetResolver()
    {
    }

    /**
     * Resolve the lock target at {@code pos}; barrels must be loot containers.
     */
    public static Resolution resolve(BlockGetter access, BlockPos pos, Mode mode)
    {
        return resolve(access, pos, mode, true);
    }

    /**
     * Resolve only block geometry, without requiring that the selected block be
     * a loot container.
     */
    public static Resolution resolveGeometry(BlockGetter access, BlockPos pos, Mode mode)
    {
        return resolve(access, pos, mode, false);
    }

    private static Resolution resolve(BlockGetter access, BlockPos pos, Mode mode, boolean requireLootContainer)
    {
        BlockState state = access.getBlockState(pos);
        Block block = state.getBlock();
        // Order matters. A block tagged as a barrel target that also has chest TYPE and FACING
        // resolves as a barrel, never as a chest.
        if (block instanceof DoorBlock)
            return resolveDoor(access, pos, state);
        if (isBarrel(state))
            return resolveBarrel(access, pos, state, requireLootContainer);
        // Any block with both chest properties counts as a chest, not only ChestBlock subclasses.
        if (state.hasProperty(ChestBlock.TYPE) && state.hasProperty(ChestBlock.FACING))
            return resolveChest(access, pos, state, mode);
        return Resolution.reject(LockGenerationPolicy.Rejection.UNSUPPORTED_TARGET);
    }

    public static boolean isBarrel(BlockState state)
    {
        return state.getBlock() instanceof BarrelBlock || state.is(LocksBlockTags.BARREL_TARGETS);
    }

    private static Resolution resolveBarrel(BlockGetter access, BlockPos pos, BlockState state, boolean requireLootContainer)
    {
        // Only the loot check reads the block entity, so resolveGeometry accepts a barrel without
        // one.
        if (requireLootContainer &&
            !(access.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity))
            return Resolution.reject(LockGenerationPolicy.Rejection.UNSUPPORTED_TARGET);
        // Vanilla barrels have six-way FACING. Tagged blocks may have only a horizontal facing or
        // none, and those fall back to NORTH.
        Direction facing = state.hasProperty(BlockStateProperties.FACING)
                ? state.getValue(BlockStateProperties.FACING)
                : state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                    ? state.getValue(BlockStateProperties.HORIZONTAL_FACING)
                    : Direction.NORTH;
        return Resolution.of(new Target(Kind.BARREL, pos.immutable(), new Cuboid6i(pos, pos),
                Transform.fromDirection(facing, Direction.NORTH)));
    }

    /**
     * Whether the block belongs to the Lootr mod, judged by its registry
     * namespace.
     */
    public static boolean isLootrTarget(BlockState state)
    {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return key != null && "lootr".equals(key.getNamespace());
    }

    private static Resolution resolveChest(BlockGetter access, BlockPos pos, BlockState state, Mode mode)
    {
        Transform tr = Transform.fromDirection(state.getValue(ChestBlock.FACING), Direction.NORTH);
        ChestType type = state.getValue(ChestBlock.TYPE);
        // Lootr chests are always treated as single chests.
        boolean lootr = isLootrTarget(state);
        // A Lootr chest resolves as one block even when its TYPE is LEFT or RIGHT, so no partner
        // is looked up.
        if (type == ChestType.SINGLE || lootr)
            return Resolution.of(new Target(Kind.SINGLE_CHEST, pos.immutable(), new Cuboid6i(pos, pos), tr));
        // Double chest. In GENERATION mode only the canonical half resolves;
        // in STRICT mode the partner chunk must be ready.
        if (mode == Mode.GENERATION && !LockGenerationPolicy.ownsChest(false, type == ChestType.LEFT, false))
            return Resolution.reject(LockGenerationPolicy.Rejection.NON_CANONICAL_HALF);
        Direction facing = state.getValue(ChestBlock.FACING);
        BlockPos partner = ChestGeometry.partner(pos, facing, type);
        // Checked before the partner state is read, so STRICT never reads a block from a chunk
        // that is not ready.
        if (mode == Mode.STRICT && !isChunkReady(access, partner))
            return Resolution.reject(LockGenerationPolicy.Rejection.UNAVAILABLE_CHUNK);
        // During generation the partner is only checked once it is decorated
        // or lies in the same chunk.
        boolean observablePartner = mode == Mode.STRICT ||
                isDecoratedOrSameChunk(access, pos, partner);
        // When the partner is not observable, the double-chest footprint is returned without
        // checking it.
        if (observablePartner && !isMatchingPartner(state, access.getBlockState(partner)))
            return Resolution.reject(LockGenerationPolicy.Rejection.UNSUPPORTED_GEOMETRY);
        // canonical and footprint depend on the pair, so both halves produce the same target.
        return Resolution.of(new Target(Kind.DOUBLE_CHEST, ChestGeometry.canonical(pos, facing, type),
                ChestGeometry.footprint(pos, facing, type), tr));
    }

    private static boolean isChunkReady(BlockGetter access, BlockPos pos)
    {
        // A ChunkGate takes precedence over LevelReader. Chunk coordinates are block >> 4, so x =
        // -1 gives chunk -1 and x = 16 gives chunk 1.
        if (access instanceof ChunkGate gate)
            return gate.isChunkReady(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
        // An access that is neither a gate nor a LevelReader is treated as ready.
        return !(access instanceof LevelReader reader) || reader.hasChunkAt(pos);
    }

    private static boolean isMatchingPartner(BlockState state, BlockState partner)
    {
        // These checks come first so getValue is never called on a state lacking the property. The
        // partner must also be the same block, so two different chest blocks never pair.
        if (!partner.is(state.getBlock()) || !partner.hasProperty(ChestBlock.TYPE) ||
            !partner.hasProperty(ChestBlock.FACING))
            return false;
        return ChestGeometry.matches(state.getValue(ChestBlock.TYPE), state.getValue(ChestBlock.FACING),
                partner.getValue(ChestBlock.TYPE), partner.getValue(ChestBlock.FACING));
    }

    private static boolean isDecoratedOrSameChunk(BlockGetter access, BlockPos pos, BlockPos partner)
    {
        int chunkX = SectionPos.blockToSectionCoord(partner.getX());
        int chunkZ = SectionPos.blockToSectionCoord(partner.getZ());
        if (chunkX == SectionPos.blockToSectionCoord(pos.getX()) &&
            chunkZ == SectionPos.blockToSectionCoord(pos.getZ()))
            return true;
        // With load disabled this returns null unless the partner chunk has already reached
        // FEATURES, so undecorated neighbours are not checked.
        if (access instanceof LevelReader reader)
            return reader.getChunk(chunkX, chunkZ, ChunkStatus.FEATURES, false) != null;
        // Plain BlockGetters count as observable, so the partner is always checked there.
        return true;
    }

    private static Resolution resolveDoor(BlockGetter access, BlockPos pos, BlockState state)
    {
        // Normalize to the lower half so both halves resolve to the same target.
        boolean upper = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER;
        BlockPos lower = new BlockPos(pos.getX(), LockGenerationPolicy.doorLowerY(upper, pos.getY()), pos.getZ());
        BlockPos top = lower.above();
        BlockState lowerState = access.getBlockState(lower);
        BlockState topState = access.getBlockState(top);
        Block block = state.getBlock();
        // is(block) runs before any getValue so the property reads cannot throw. A door with a
        // missing half, swapped halves, or halves that disagree on facing or hinge is rejected.
        if (!lowerState.is(block) || !topState.is(block) ||
            lowerState.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER ||
            topState.getValue(DoorBlock.HALF) != DoubleBlockHalf.UPPER ||
            lowerState.getValue(DoorBlock.FACING) != topState.getValue(DoorBlock.FACING) ||
            lowerState.getValue(DoorBlock.HINGE) != topState.getValue(DoorBlock.HINGE))
            return Resolution.reject(LockGenerationPolicy.Rejection.UNSUPPORTED_GEOMETRY);
        // The lock faces opposite to the door's facing.
        Transform tr = Transform.fromDirection(
                lowerState.getValue(DoorBlock.FACING).getOpposite(), Direction.NORTH);
        return Resolution.of(new Target(Kind.DOOR, lower, new Cuboid6i(lower, top), tr));
    }

    /**
     * Reclassify a raw stored bounding box against the resolved geometry at its
     * corner. Only a box equal to the resolved footprint gets a typed kind;
     * everything else is {@link Kind#CUSTOM}.
     */
    public static Kind classify(BlockGetter access, Cuboid6i bounds)
    {
        BlockPos corner = new BlockPos(bounds.x1, bounds.y1, bounds.z1);
        // Uses the min corner. For a door that is the lower half, and for a double chest either
        // half resolves to the same footprint. A barrel that is not a loot container comes back
        // CUSTOM.
        Resolution res = resolve(access, corner, Mode.STRICT);
        return res.ok() && res.target().bounds().equals(bounds) ? res.target().kind() : Kind.CUSTOM;
    }
}
