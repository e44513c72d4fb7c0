// Stand-in for Minecraft's BucketItem.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** An empty bucket takes the water source looked at; a water bucket pours it out before the block looked at. */
public class BucketItem extends Item {
    private final Block content;

    public BucketItem(String id, Block content) {
        super(id);
        this.content = content;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        boolean empty = content == Blocks.AIR;
        BlockHitResult hit = getPlayerPOVHitResult(level, player, empty ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(held);
        BlockPos pos = hit.getBlockPos();
        if (empty) {
            if (!level.getFluidState(pos).isSource()) return InteractionResultHolder.pass(held);
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            // Replaces the whole held stack with one bucket, unlike Minecraft, which takes one
            // from a larger stack and leaves buckets unchanged in creative mode.
            return InteractionResultHolder.success(new ItemStack(Items.WATER_BUCKET));
        }
        BlockPos target = pos.relative(hit.getDirection());
        if (!level.getBlockState(target).isAir()) return InteractionResultHolder.pass(held);
        level.setBlockAndUpdate(target, content.defaultBlockState());
        return InteractionResultHolder.success(new ItemStack(Items.BUCKET));
    }
}
