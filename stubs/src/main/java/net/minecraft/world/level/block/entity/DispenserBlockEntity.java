// Stand-in for Minecraft's DispenserBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class DispenserBlockEntity extends BlockEntity {
    private final ItemStack[] items = new ItemStack[9];

    public DispenserBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        // Stores the stack as given, while Minecraft's container also marks the entity changed.
        items[slot] = stack;
    }

    /** The first slot holding something, or -1. */
    public int firstFilledSlot() {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty()) return i;
        }
        return -1;
    }
}
