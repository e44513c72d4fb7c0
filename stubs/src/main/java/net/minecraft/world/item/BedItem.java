// Stand-in for Minecraft's BedItem.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;

/** A bed takes two blocks: its foot where placed, its head one further in the direction the player faces. */
public class BedItem extends BlockItem {
    public BedItem(String id, Block block) {
        super(id, block);
    }

    @Override
    protected List<BlockPos> spots(Player player, BlockPos pos) {
        return List.of(pos, pos.relative(player.getDirection()));
    }
}
