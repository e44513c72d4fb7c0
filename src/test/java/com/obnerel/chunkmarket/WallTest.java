package com.obnerel.chunkmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chunkmarket.land.Land;
import com.obnerel.chunkmarket.land.LandStore;
import com.obnerel.chunkmarket.land.Market;
import com.obnerel.money.api.AccountId;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.PistonType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: the wall. Alice owns chunks 15, 0 and 16, 0 (x 240 to 271); chunk 17, 0 (x 272 on) is locked. */
class WallTest {
    // Job 13: with protectLockedLand on, things, mobs, blasts, pistons, dispensers and the mob cap stop at the wall.
    @Test
    void wallHoldsAtTheEdge(@TempDir Path dir) {
        // No config file is written, so protectLockedLand keeps its default, which these cases
        // take as on.
        wallCases(Host.start(dir, false), true);
    }

    // With protectLockedLand off, the same cases pass the wall.
    @Test
    void wallOffHoldsNothingBack(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        // Written before the host starts, so the setting is read when the config loads.
        Files.writeString(dir.resolve("config/chunkmarket-common.toml"), "protectLockedLand = false\n");
        wallCases(Host.start(dir, false), false);
    }

    // The rules under the wall: LandStore.walled, Land.cutOff both ways, the source-position fallback of damage,
    // and a target dropped once a wall stands between.
    @Test
    void rulesUnderTheWall(@TempDir Path dir) {
        Host host = Host.start(dir, false);
        ServerPlayer alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        ServerLevel level = host.server.overworld();
        LandStore store = Land.store(host.server);
        // Bob was given chunk 16, 0 too, where he joined: a shared owner opens the wall, different owners close it,
        // unowned land has none.
        Market.grant(level, Land.account(alice), 15, 0);
        Market.grant(level, Land.account(bob), 17, 0);
        assertFalse(store.walled(Level.OVERWORLD, 16, 0, 17, 0));
        // The chunks need not touch: 15 and 17 are two apart yet walled.
        assertTrue(store.walled(Level.OVERWORLD, 15, 0, 17, 0));
        assertFalse(store.walled(Level.OVERWORLD, 18, 0, 19, 0));
        // Bob sees Alice's chunk, she does not see his: either player's sight alone cuts them off, in both orders.
        alice.teleportTo(270.5, 64, 8.5);
        bob.teleportTo(273.5, 64, 8.5);
        assertTrue(Land.cutOff(alice, bob));
        assertTrue(Land.cutOff(bob, alice));
        // Damage without an entity is judged by where it came from, when that is known.
        assertFalse(alice.hurt(level.damageSources().badRespawnPointExplosion(new Vec3(280, 64, 8)), 1));
        assertTrue(alice.hurt(level.damageSources().badRespawnPointExplosion(new Vec3(260, 64, 8)), 1));
        // With no source position either, the damage goes through.
        assertTrue(alice.hurt(level.damageSources().generic(), 1));
        // A target that a wall comes between (Alice's chunk 15 locked again) is dropped within a second.
        Zombie zombie = add(level, new Zombie(level), 250.5, 8.5, 0);
        zombie.setTarget(alice);
        assertSame(alice, zombie.getTarget());
        store.remove(Land.account(alice), Level.OVERWORLD, 15, 0);
        host.tick(20);
        assertNull(zombie.getTarget());
    }

    /** Every case of the job: each {@code assertEquals(held, ...)} is held back only with protection on. */
    private static void wallCases(Host host, boolean held) {
        ServerPlayer alice = host.join("Alice");
        ServerLevel level = host.server.overworld();
        Market.grant(level, Land.account(alice), 15, 0);
        AccountId other = new AccountId(UUID.randomUUID());
        // Chunk 20 lies 4 chunks from her chunk 16, chunk 30 lies 14.
        Market.grant(level, other, 20, 0);
        Market.grant(level, other, 30, 0);
        // Moving west a block a tick: out of locked land, inside Alice's land, and a cow that carries her.
        Zombie locked = add(level, new Zombie(level), 273.5, 8.5, 0);
        ItemEntity item = add(level, new ItemEntity(level, 0, 0, 0, new ItemStack(Items.DIAMOND)), 272.5, 3.5, -1);
        Cow cow = add(level, new Cow(EntityType.COW, level), 272.5, 5.5, -1);
        Arrow arrow = add(level, new Arrow(level, locked, new ItemStack(Items.ARROW), null), 272.5, 7.5, -1);
        // From x 256.5 westward it crosses from chunk 16 into 15, both Alice's, so it passes
        // either way.
        ItemEntity inside = add(level, new ItemEntity(level, 0, 0, 0, new ItemStack(Items.DIAMOND)), 256.5, 9.5, -1);
        Cow ridden = add(level, new Cow(EntityType.COW, level), 272.5, 11.5, -1);
        alice.startRiding(ridden);
        // Three ticks are enough, when nothing holds them, for each to cross west of x 272.
        host.tick(3);
        assertEquals(held, item.getX() >= 272, "item");
        assertEquals(held, cow.getX() >= 272, "cow");
        assertEquals(held, arrow.getX() >= 272, "arrow");
        assertTrue(inside.getX() < 256 && ridden.getX() < 272);
        // The mob cap: Alice's two chunks and the other account's 20, 0; its 30, 0 lies beyond 8 chunks of her.
        assertEquals(held ? 3 : 17 * 17, level.getChunkSource().getLastSpawnState().getSpawnableChunkCount());
        alice.stopRiding();
        alice.teleportTo(270.5, 64, 8.5);

        Zombie own = add(level, new Zombie(level), 266.5, 8.5, 0);
        Cow ownCow = add(level, new Cow(EntityType.COW, level), 269.5, 6.5, 0);
        locked.setTarget(alice);
        assertEquals(held, locked.getTarget() == null, "target the player");
        locked.setTarget(ownCow);
        assertEquals(held, locked.getTarget() == null, "target a cow");
        own.setTarget(alice);
        assertSame(alice, own.getTarget());
        // hurt returns false when no damage is dealt.
        assertEquals(held, !alice.hurt(level.damageSources().mobAttack(locked), 1), "hurt the player");
        assertEquals(held, !ownCow.hurt(level.damageSources().mobAttack(locked), 1), "hurt a cow");
        assertTrue(ownCow.hurt(level.damageSources().mobAttack(own), 1));
        // Natural spawns: monsters only on claimed land, animals anywhere.
        assertEquals(held, !spawns(level, EntityType.ZOMBIE, 276), "monster spawn");
        assertTrue(spawns(level, EntityType.ZOMBIE, 264) && spawns(level, EntityType.COW, 276));

        // Pistons on Alice's land: pushing stone to x 272, extending the head to x 272, pulling gold from x 272;
        // one pushes inside her land. A dispenser at her edge faces locked land.
        level.setBlockAndUpdate(at(271, 2), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(at(270, 2), piston(Blocks.PISTON, Direction.EAST));
        level.setBlockAndUpdate(at(271, 4), piston(Blocks.PISTON, Direction.EAST));
        // Flag 2 updates clients without neighbour updates, so this unpowered extended sticky
        // piston stays put until the stone beside it is placed.
        level.setBlock(at(270, 12), piston(Blocks.STICKY_PISTON, Direction.EAST)
                .setValue(PistonBaseBlock.EXTENDED, true), 2);
        level.setBlock(at(271, 12), Blocks.PISTON_HEAD.defaultBlockState()
                .setValue(PistonHeadBlock.FACING, Direction.EAST).setValue(PistonHeadBlock.TYPE, PistonType.STICKY), 2);
        level.setBlockAndUpdate(at(272, 12), Blocks.GOLD_BLOCK.defaultBlockState());
        // Pushes the stone from 261 to 260, inside chunk 16, which must work with protection on
        // too.
        level.setBlockAndUpdate(at(261, 14), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(at(262, 14), piston(Blocks.PISTON, Direction.WEST));
        // Powered from x 270, it empties its bucket into x 272 only if the wall lets it.
        level.setBlockAndUpdate(at(271, 10),
                Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST));
        ((DispenserBlockEntity) level.getBlockEntity(at(271, 10))).setItem(0, new ItemStack(Items.WATER_BUCKET));
        for (BlockPos power : new BlockPos[] {at(269, 2), at(270, 4), at(263, 14), at(270, 10)}) {
            level.setBlockAndUpdate(power, Blocks.REDSTONE_BLOCK.defaultBlockState());
        }
        // Stone beside the unpowered sticky piston wakes it: it retracts.
        level.setBlockAndUpdate(at(269, 12), Blocks.STONE.defaultBlockState());
        assertEquals(held, level.getBlockState(at(272, 2)).isAir(), "push into locked land");
        assertEquals(held, level.getBlockState(at(272, 4)).isAir(), "extend into locked land");
        assertEquals(held, level.getBlockState(at(272, 12)).is(Blocks.GOLD_BLOCK), "pull from locked land");
        assertTrue(level.getBlockState(at(260, 14)).is(Blocks.STONE));
        assertEquals(held, level.getBlockState(at(272, 10)).isAir(), "dispense into locked land");

        // A blast in locked land reaches Alice, her cow and a stone of hers.
        level.setBlockAndUpdate(at(271, 6), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(at(275, 6), Blocks.STONE.defaultBlockState());
        float aliceHealth = alice.getHealth();
        float cowHealth = ownCow.getHealth();
        float zombieHealth = locked.getHealth();
        // Power 3 at x 273.5, chunk 17, close enough to reach Alice at 270.5 and her cow at 269.5.
        level.explode(null, 273.5, 64.5, 6.5, 3, Level.ExplosionInteraction.TNT);
        assertEquals(held, level.getBlockState(at(271, 6)).is(Blocks.STONE), "blast a block");
        assertEquals(held, alice.getHealth() == aliceHealth, "blast the player");
        assertEquals(held, ownCow.getHealth() == cowHealth, "blast a cow");
        // The wall shields only Alice's side: locked land and its zombie take the blast either
        // way.
        assertTrue(level.getBlockState(at(275, 6)).isAir() && locked.getHealth() < zombieHealth);
    }

    private static <T extends Entity> T add(ServerLevel level, T entity, double x, double z, double motionX) {
        // Placed before adding, so the entity joins the level where it is meant to be; all at y
        // 64.
        entity.moveTo(x, 64, z, 0, 0);
        entity.setDeltaMovement(motionX, 0, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    private static BlockPos at(int x, int z) {
        return new BlockPos(x, 64, z);
    }

    private static BlockState piston(Block block, Direction facing) {
        return block.defaultBlockState().setValue(PistonBaseBlock.FACING, facing);
    }

    private static boolean spawns(ServerLevel level, EntityType<?> type, int x) {
        // true is the default result, so only a handler of the spawn placement event can make this
        // false; z 12, y 64.
        return EventHooks.checkSpawnPlacements(type, level, MobSpawnType.NATURAL, at(x, 12), level.random, true);
    }
}
