// Stand-in for Minecraft's BlockBehaviour.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    /** Whether the block fills its space: it collides and carries what stands on it. */
    protected final boolean solid;

    protected BlockBehaviour(boolean solid) {
        this.solid = solid;
    }

    /** A block with property values; equal values give the same instance. */
    public abstract static class BlockStateBase {
        protected final Block owner;
        protected final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = values;
        }

        public Block getBlock() {
            return owner;
        }

        public boolean isAir() {
            return owner == Blocks.AIR;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean hasProperty(Property<?> property) {
            return values.containsKey(property);
        }

        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) throw new IllegalArgumentException("Cannot get property " + property.getName() + " of " + this);
            return castValue(value);
        }

        @SuppressWarnings("unchecked")
        private static <T> T castValue(Comparable<?> value) {
            return (T) value;
        }

        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            // Adds the property if the state lacks it and so makes a new state, while Minecraft
            // throws when the block has no such property.
            Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
            next.put(property, value);
            return owner.stateOf(next);
        }

        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
            // Every face of a solid block counts as sturdy here.
            return owner.solid;
        }

        /**
         * Every block is either a full cube or empty here, while Minecraft gives many blocks
         * partial shapes.
         */
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return owner.solid ? VoxelShape.BLOCK : VoxelShape.EMPTY;
        }

        public FluidState getFluidState() {
            return owner instanceof LiquidBlock ? FluidState.SOURCE : FluidState.EMPTY;
        }

        @Override
        public String toString() {
            StringBuilder props = new StringBuilder();
            values.forEach((p, v) -> props.append(props.length() == 0 ? "[" : ",").append(p.getName()).append('=')
                    .append(v.toString().toLowerCase()));
            return owner.id() + (props.length() == 0 ? "" : props + "]");
        }
    }
}
