// Stand-in for Minecraft's BlockItem.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Places its block beside the clicked face (or into the clicked spot when that is air or fluid). */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(String id, Block block) {
        super(id);
        this.block = block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!replaceable(level, pos)) pos = pos.relative(context.getClickedFace());
        List<BlockPos> spots = spots(context.getPlayer(), pos);
        if (!spots.stream().allMatch(spot -> replaceable(level, spot))) return InteractionResult.FAIL;
        List<BlockSnapshot> snapshots = spots.stream().map(spot -> BlockSnapshot.create(level.dimension(), level, spot)).toList();
        BlockState placedAgainst = level.getBlockState(context.getClickedPos());
        BlockEvent.EntityPlaceEvent event = snapshots.size() == 1
                ? new BlockEvent.EntityPlaceEvent(snapshots.get(0), placedAgainst, context.getPlayer())
                : new BlockEvent.EntityMultiPlaceEvent(snapshots, placedAgainst, context.getPlayer());
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return InteractionResult.FAIL;
        spots.forEach(spot -> level.setBlockAndUpdate(spot, block.defaultBlockState()));
        // Shrinks the stack even in creative mode, unlike Minecraft, which leaves it whole for
        // players who build instantly.
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }

    /** The positions the block takes when placed at {@code pos}. */
    protected List<BlockPos> spots(Player player, BlockPos pos) {
        return List.of(pos);
    }

    private static boolean replaceable(Level level, BlockPos pos) {
        // Only air or fluid counts as replaceable in this stub; Minecraft asks the block state, so
        // blocks such as short grass can be placed into as well.
        return level.getBlockState(pos).isAir() || !level.getFluidState(pos).isEmpty();
    }
}
