// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.IdMapper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour {
    public static final IdMapper<BlockState> BLOCK_STATE_REGISTRY = new IdMapper<>();
    private final String id;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;

    public Block(String id, boolean solid) {
        super(solid);
        this.id = "minecraft:" + id;
        this.defaultState = stateOf(Map.of());
    }

    public String id() {
        return id;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    /** The one state of this block with these values. */
    public synchronized BlockState stateOf(Map<Property<?>, Comparable<?>> values) {
        // States here get network ids in the order they are first asked for. Minecraft instead
        // registers every state of every block at bootstrap.
        return states.computeIfAbsent(Map.copyOf(values), v -> {
            BlockState state = new BlockState(this, v);
            BLOCK_STATE_REGISTRY.add(state);
            return state;
        });
    }

    /** The state's network id. */
    public static int getId(BlockState state) {
        return BLOCK_STATE_REGISTRY.getId(state);
    }

    /** A block entity for a new block of this kind, or null when it has none. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    /** Called where a neighbour of this block changed. */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
    }

    /** Called after this block was placed in the level. */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /** Lets the level reach the protected neighbour hook. */
    public static void neighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
        BlockState state = level.getBlockState(pos);
        state.getBlock().neighborChanged(state, level, pos, neighborBlock, neighborPos, false);
    }

    /** Lets the level reach the protected placement hook. */
    public static void placed(Level level, BlockPos pos, BlockState state, BlockState old) {
        state.getBlock().onPlace(state, level, pos, old, false);
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
