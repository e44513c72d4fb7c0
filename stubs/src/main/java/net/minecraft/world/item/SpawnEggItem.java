// Stand-in for Minecraft's SpawnEggItem.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Puts a new mob on the spot beside the clicked face. */
public class SpawnEggItem extends Item {
    private final Function<Level, ? extends Mob> mob;

    public SpawnEggItem(String id, Function<Level, ? extends Mob> mob) {
        super(id);
        this.mob = mob;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Mob spawned = mob.apply(context.getLevel());
        // Always beside the clicked face; Minecraft spawns into the clicked block itself when that
        // block has no collision shape.
        BlockPos at = context.getClickedPos().relative(context.getClickedFace());
        spawned.moveTo(new Vec3(at.getX() + 0.5, at.getY(), at.getZ() + 0.5));
        context.getLevel().addFreshEntity(spawned);
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
