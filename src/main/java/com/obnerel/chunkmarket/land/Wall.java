/*
 * Keeps entities, mob targeting, damage, natural monster spawns, blasts, pistons and dispensers
 * from reaching across the chunk lines that Land.walled or Land.cutOff reject. Each handler reacts
 * to a NeoForge event by cancelling it, trimming its lists or undoing a move. Chunk coordinates
 * come from block coordinates through SectionPos.blockToSectionCoord or a right shift by 4, so
 * block x 37 gives chunk 2 and x -1 gives chunk -1. The piston and dispenser checks do not act
 * themselves; they return a boolean and leave the refusal to whoever calls them.
 */
package com.obnerel.chunkmarket.land;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * The property line itself: mobs, projectiles and blasts stop at the wall
 * between chunks.
 *
 * Every hook here only acts where {@link Land#guarded} holds.
 */
public final class Wall {
    private Wall() {
    }

    /** A mob, a projectile or a dropped item must not end the tick past a wall. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity instanceof Player || entity.level().isClientSide) {
            return;
        }
        int fromX = SectionPos.blockToSectionCoord(entity.xo);
        int fromZ = SectionPos.blockToSectionCoord(entity.zo);
        int toX = SectionPos.blockToSectionCoord(entity.getX());
        int toZ = SectionPos.blockToSectionCoord(entity.getZ());
        // The xo and zo fields hold the position from the start of this tick, so different chunk
        // coordinates mean the entity crossed a chunk line during this tick; for example, x moving
        // from 15.9 to 16.1 goes from chunk 0 to chunk 1.
        if (fromX == toX && fromZ == toZ) {
            // Once a second, drop a target that sits behind a wall.
            if (entity instanceof Mob mob && mob.tickCount % 20 == 0) {
                forgetTargetAcross(mob);
            }
            return;
        }
        // The cheap checks run before the wall lookup, and the cast to ServerLevel relies on the
        // client-side return above.
        if (!held(entity) || !Land.guarded(entity.level())
                || !Land.walled((ServerLevel) entity.level(), fromX, fromZ, toX, toZ)) {
            return;
        }
        // Only x and z are put back to last tick's values while the current y is kept, so a fall
        // or a jump still plays out and only the crossing is undone.
        entity.setPos(entity.xo, entity.getY(), entity.zo);
        var motion = entity.getDeltaMovement();
        // Horizontal motion is zeroed so the entity does not carry straight back into the line on
        // the next tick.
        entity.setDeltaMovement(0, motion.y, 0);
        // Setting hurtMarked makes the server send the changed velocity to clients, so they do not
        // keep predicting the old motion.
        entity.hurtMarked = true;
        if (entity instanceof Mob mob) {
            // Stopping navigation drops the current path, which would otherwise keep steering the
            // mob toward the same line.
            mob.getNavigation().stop();
        }
    }

    /** Entities a player controls or rides are not held back. */
    private static boolean held(Entity entity) {
        // This check comes first, so a vehicle with a player at its controls or aboard passes even
        // though VehicleEntity is otherwise held.
        if (entity.getControllingPassenger() instanceof Player
                || entity.hasPassenger(Player.class::isInstance)) {
            return false;
        }
        // Entity types not listed here are never held.
        return entity instanceof LivingEntity
                || entity instanceof ItemEntity
                || entity instanceof ExperienceOrb
                || entity instanceof Projectile
                || entity instanceof VehicleEntity
                || entity instanceof PrimedTnt
                || entity instanceof FallingBlockEntity;
    }

    /**
     * Both the target field and the brain's ATTACK_TARGET memory are cleared, because brain-driven
     * mobs read their target from the memory instead of the field.
     */
    private static void forgetTargetAcross(Mob mob) {
        LivingEntity target = mob.getTarget();
        if (target != null && Land.cutOff(mob, target)) {
            mob.setTarget(null);
            mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
    }

    /**
     * Stops a new target from being set when Land.cutOff rejects the pair, and clearing a target
     * (null) is always allowed. The once-a-second sweep in onEntityTick handles targets that were
     * set before they became cut off.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewAboutToBeSetTarget();
        if (target != null && Land.cutOff(event.getEntity(), target)) {
            event.setCanceled(true);
        }
    }

    /** Damage that comes from across a wall is cancelled. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (acrossWall(event.getEntity(), event.getSource())) {
            event.setCanceled(true);
        }
    }

    static boolean acrossWall(LivingEntity victim, DamageSource source) {
        Entity cause = source.getEntity();
        Entity direct = source.getDirectEntity();
        // The entity that caused the damage is checked first, then the direct entity (such as a
        // projectile) when it is a different one, so one bad side is enough to refuse the hit.
        if (cause != null && Land.cutOff(victim, cause)) {
            return true;
        }
        if (direct != null && direct != cause && Land.cutOff(victim, direct)) {
            return true;
        }
        // Without any entity, fall back to the position the damage came from.
        var from = source.getSourcePosition();
        // The source position is used only when the damage has no entity at all; with no position
        // either, the damage goes through.
        return cause == null && direct == null && from != null
                && Land.cutOff(victim, SectionPos.blockToSectionCoord(from.x), SectionPos.blockToSectionCoord(from.z));
    }

    /** Natural monster spawns are refused in unclaimed chunks. */
    @SubscribeEvent
    public static void onSpawnPlacement(MobSpawnEvent.SpawnPlacementCheck event) {
        // Spawners, breeding and other spawn types, and every non-monster category, are left to
        // vanilla.
        if (event.getSpawnType() != MobSpawnType.NATURAL || event.getEntityType().getCategory() != MobCategory.MONSTER
                || !(event.getLevel() instanceof ServerLevel level) || !Land.guarded(level)) {
            return;
        }
        BlockPos pos = event.getPos();
        if (!Land.claimed(level, pos.getX() >> 4, pos.getZ() >> 4)) {
            // FAIL refuses the placement; in a claimed chunk the result is left as it was.
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    /** Blasts stop at the wall: blocks and entities across it are spared. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !Land.guarded(level)) {
            return;
        }
        Vec3 center = event.getExplosion().center();
        // Every comparison uses the chunk of the blast center, not the chunk of the entity that
        // exploded.
        int cx = SectionPos.blockToSectionCoord(center.x);
        int cz = SectionPos.blockToSectionCoord(center.z);
        // Entries removed from these lists during Detonate are neither destroyed nor affected by
        // the blast; for example, block (40, y, -5) maps to chunk (2, -1) because the shift rounds
        // negative values down.
        event.getAffectedBlocks().removeIf(pos ->
                Land.walled(level, cx, cz, pos.getX() >> 4, pos.getZ() >> 4));
        event.getAffectedEntities().removeIf(entity -> Land.cutOff(entity, cx, cz));
    }

    /** A piston may not extend its head across a wall. */
    @SubscribeEvent
    public static void onPiston(PistonEvent.Pre event) {
        // Only extension is checked here, against the block directly in front of the piston face;
        // retraction passes this hook.
        if (event.getPistonMoveType().isExtend
                && event.getLevel() instanceof ServerLevel level && Land.guarded(level)
                && across(level, event.getPos().getX() >> 4, event.getPos().getZ() >> 4, event.getFaceOffsetPos())) {
            event.setCanceled(true);
        }
    }

    /** True if any block a piston would shift or break, or push into, lies across a wall. */
    public static boolean pistonBlocked(Level level, BlockPos piston, PistonStructureResolver structure) {
        if (!(level instanceof ServerLevel server) || !Land.guarded(server)) {
            return false;
        }
        // Every block to be moved is checked both where it is and where it lands one step along
        // the push direction, against the piston's own chunk; blocks to be destroyed are checked
        // only where they are.
        int px = piston.getX() >> 4;
        int pz = piston.getZ() >> 4;
        var push = structure.getPushDirection();
        for (BlockPos pos : structure.getToPush()) {
            if (across(server, px, pz, pos) || across(server, px, pz, pos.relative(push))) {
                return true;
            }
        }
        for (BlockPos pos : structure.getToDestroy()) {
            if (across(server, px, pz, pos)) {
                return true;
            }
        }
        return false;
    }

    /** True if the block a dispenser faces lies across a wall. */
    public static boolean dispenserBlocked(ServerLevel level, BlockState state, BlockPos pos) {
        // A state without a FACING property returns false here instead of making getValue throw.
        if (!Land.guarded(level) || !state.hasProperty(DispenserBlock.FACING)) {
            return false;
        }
        return across(level, pos.getX() >> 4, pos.getZ() >> 4, pos.relative(state.getValue(DispenserBlock.FACING)));
    }

    /**
     * Shared by the piston and dispenser checks: turns the target block into its chunk and asks
     * Land.walled about that chunk and the origin chunk.
     */
    private static boolean across(ServerLevel level, int chunkX, int chunkZ, BlockPos pos) {
        return Land.walled(level, chunkX, chunkZ, pos.getX() >> 4, pos.getZ() >> 4);
    }
}
