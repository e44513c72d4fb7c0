/*
 * Game tests that check a boundary between a chunk granted to a mock player and the unowned chunks
 * next to it. Arena.open joins a mock client, resets the player's account, grants a random far
 * chunk, loads it and its east and west neighbours, and stands the player near its east edge. Each
 * test then places entities, blocks, items or packets on both sides of that edge. It checks that
 * actions from the neighbouring chunk fail, and runs the same action on own land as a control.
 * Steps run at fixed tick offsets through runAfterDelay, with objects handed between steps in an
 * array. Every path calls Arena.close in a finally block, and helper.succeed is reached only when
 * no check threw.
 */
package com.obnerel.chunkmarket.gametest;

import com.obnerel.chunkmarket.land.Land;
import com.obnerel.chunkmarket.land.Market;
import com.obnerel.money.api.AccountId;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEventPacket;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.properties.PistonType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The wall between owned and locked land: creatures, projectiles, explosions,
 * items, pistons and machines from locked land must not reach into own land,
 * and land that nobody owns refuses what nobody allowed.
 */
@GameTestHolder("chunkmarket")
@PrefixGameTestTemplate(false)
public final class WallGameTests {

    /**
     * Only static test methods live here, so the class is never instantiated.
     */
    private WallGameTests() {
    }

    /**
     * A chunk granted to the test player at a random far position, with
     * helpers for positions relative to it.
     */
    static final class Arena {
        final MockClient mock;
        final ServerPlayer player;
        final ServerLevel level;
        final ChunkPos own;
        /**
         * Surface height of the column at the chunk's centre. Every at and spot call uses it as
         * the y origin, so dy is measured from this one column and not from the local surface at
         * each offset.
         */
        final int ground;

        /**
         * Loads the own chunk and its east and west neighbours before the heightmap is read. Tests
         * place blocks and entities up to offset 24 east, and the map test may use the western
         * chunk.
         */
        private Arena(MockClient mock, ServerLevel level, ChunkPos own) {
            this.mock = mock;
            this.player = mock.player();
            this.level = level;
            this.own = own;
            level.getChunk(own.x, own.z);
            level.getChunk(own.x + 1, own.z);
            level.getChunk(own.x - 1, own.z);
            this.ground = level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    own.getMinBlockX() + 8,
                    own.getMinBlockZ() + 8);
        }

        /**
         * Order matters: the account's store record is reset before the grant, and the arena
         * (which loads chunks) is built only after the grant. The world is the server's overworld,
         * so the arena lies far from the test template's own structure.
         */
        static Arena open(GameTestHelper helper) {
            MockClient mock = MockClient.join(helper);
            ServerPlayer player = mock.player();
            ServerLevel level = helper.getLevel().getServer().overworld();
            AccountId account = Land.account(player);
            Land.store(level.getServer()).reset(account);
            // A random chunk far out.
            int x = (int) ((Math.random() - 0.5) * 60000) + 3000;
            int z = (int) ((Math.random() - 0.5) * 60000) - 3000;
            ChunkPos own = new ChunkPos(x, z);
            Market.grant(level, account, own.x, own.z);
            Arena arena = new Arena(mock, level, own);
            // Near the chunk's east edge, facing east toward the neighbouring chunk.
            arena.stand(14.5, 8.5, -90f);
            return arena;
        }

        /**
         * Block position by offset from the chunk's minimum corner, with dy from ground. Example:
         * with getMinBlockX() = 288000, at(15, 0, 6) is x 288015, the own chunk's last column, and
         * at(18, 0, 6) is x 288018, inside the east neighbour.
         */
        BlockPos at(int dx, int dy, int dz) {
            return new BlockPos(
                    own.getMinBlockX() + dx, ground + dy, own.getMinBlockZ() + dz);
        }

        /**
         * Same offsets as at, but fractional, for entity and look positions.
         */
        Vec3 spot(double dx, double dy, double dz) {
            return new Vec3(
                    own.getMinBlockX() + dx, ground + dy, own.getMinBlockZ() + dz);
        }

        /**
         * Teleports with pitch 0 and then ticks the mock client once right away.
         */
        void stand(double dx, double dz, float yaw) {
            Vec3 at = spot(dx, 0, dz);
            player.teleportTo(level, at.x, at.y, at.z, yaw, 0f);
            mock.tick();
        }

        /**
         * Compares only the block column along x, which fits the tests that move things east or
         * west. Example: min x 0 gives max x 15, so x 15.9 counts as own and x 16.0 does not. z is
         * not checked.
         */
        boolean ownChunk(Vec3 pos) {
            return Math.floor(pos.x) >= own.getMinBlockX()
                    && Math.floor(pos.x) <= own.getMaxBlockX();
        }

        /**
         * Every test calls this from a finally block, so the mock player leaves even when a check
         * throws.
         */
        void close() {
            mock.leave(true);
        }
    }

    /**
     * Three steps at ticks 30, 45 and 90 within a 300-tick limit. Entities made in the first step
     * reach the later steps through the made array.
     */
    @GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 300)
    public static void mobsDoNotReachAcrossTheWall(GameTestHelper helper) {
        Arena arena = Arena.open(helper);
        ServerPlayer player = arena.player;
        ServerLevel level = arena.level;
        // In creative a player takes no ordinary damage, so the damage checks would pass whatever
        // the land did, and the controls would fail.
        arena.player.setGameMode(GameType.SURVIVAL);
        // Keep the mock client ticking along with the game.
        helper.onEachTick(arena.mock::tick);
        // A lambda can capture only effectively final locals, so the entities travel in array
        // slots: 0 cow, 1 locked item, 2 arrow, 3 own item, 4 skeleton.
        Object[] made = new Object[6];
        helper.runAfterDelay(30, () -> {
            Cow cow = new Cow(EntityType.COW, level);
            // The cow starts at offset 15.4, 0.6 blocks from the edge, and is pushed east at 0.8
            // blocks per tick. Without the wall it would cross into x offset 16 within the first
            // tick.
            cow.moveTo(arena.spot(15.4, 0, 3.5));
            cow.setDeltaMovement(0.8, 0, 0);
            level.addFreshEntity(cow);
            // An item in locked land, thrown toward own land.
            ItemEntity item = new ItemEntity(level, arena.spot(16.6, 1, 5.5).x,
                    arena.spot(0, 1, 0).y, arena.spot(0, 0, 5.5).z,
                    new ItemStack(Items.DIAMOND), -0.8, 0.1, 0);
            // Without gravity the item stays at its height and keeps sliding instead of dropping
            // onto the ground.
            item.setNoGravity(true);
            level.addFreshEntity(item);
            // A frozen skeleton in locked land and an arrow flying from there
            // toward own land.
            Skeleton skeleton = new Skeleton(EntityType.SKELETON, level);
            skeleton.moveTo(arena.spot(19.5, 0, 8.5));
            skeleton.setNoAi(true);
            level.addFreshEntity(skeleton);
            Arrow arrow = new Arrow(level, skeleton, new ItemStack(Items.ARROW), null);
            // Placed at offset 16.8 and fired west at 1.5 blocks per tick, it would pass offset 16
            // on its first move.
            arrow.moveTo(arena.spot(16.8, 1.5, 12.5));
            arrow.setDeltaMovement(-1.5, 0.05, 0);
            level.addFreshEntity(arrow);
            // Control: an item on own land must still move, or entities are
            // not ticking and the checks above say nothing.
            ItemEntity ownItem = new ItemEntity(level, arena.spot(4.5, 1, 5.5).x,
                    arena.spot(0, 1, 0).y, arena.spot(0, 0, 10.5).z,
                    new ItemStack(Items.EMERALD), 0.5, 0.1, 0);
            ownItem.setNoGravity(true);
            level.addFreshEntity(ownItem);
            made[0] = cow;
            made[1] = item;
            made[2] = arrow;
            made[3] = ownItem;
            made[4] = skeleton;
        });
        helper.runAfterDelay(45, () -> {
            Cow cow = (Cow) made[0];
            ItemEntity item = (ItemEntity) made[1];
            Arrow arrow = (Arrow) made[2];
            ItemEntity ownItem = (ItemEntity) made[3];
            try {
                // This check comes first, so a world where entities are frozen fails here rather
                // than passing the wall checks below.
                MockClient.check(ownItem.getX() > arena.spot(6, 0, 0).x,
                        "control item did not move - entities not ticking: " + ownItem.position());
                MockClient.check(arena.ownChunk(cow.position()),
                        "the cow walked through the wall: " + cow.position());
                // getMaxBlockX() + 1 is the first block x of the east neighbour. Example: min x 0
                // gives 16, and the item began at 16.6, so any value below 16 means it crossed.
                MockClient.check(item.getX() >= arena.own.getMaxBlockX() + 1,
                        "the item came out of locked land: " + item.position());
                MockClient.check(arrow.getX() >= arena.own.getMaxBlockX() + 1,
                        "the arrow flew out of locked land: " + arrow.position());
            } catch (RuntimeException e) {
                // A failed check ends the test here and the step at tick 90 never runs, so its
                // skeleton and the arena are released now.
                ((Skeleton) made[4]).discard();
                arena.close();
                throw e;
            } finally {
                cow.discard();
                item.discard();
                arrow.discard();
                ownItem.discard();
            }
        });
        // Last step: targeting, damage, explosion and spawn rules, followed by the only cleanup of
        // the skeleton and arena on the success path.
        helper.runAfterDelay(90, () -> {
            Skeleton skeleton = (Skeleton) made[4];
            // Zombies on both sides of the wall, and a cow on own land.
            Zombie lockedZombie = new Zombie(level);
            lockedZombie.moveTo(arena.spot(16.5, 0, 8.5));
            lockedZombie.setNoAi(true);
            level.addFreshEntity(lockedZombie);
            Zombie ownZombie = new Zombie(level);
            ownZombie.moveTo(arena.spot(12.5, 0, 8.5));
            ownZombie.setNoAi(true);
            level.addFreshEntity(ownZombie);
            Cow ownCow = new Cow(EntityType.COW, level);
            ownCow.moveTo(arena.spot(14.5, 0, 10.5));
            ownCow.setNoAi(true);
            level.addFreshEntity(ownCow);
            try {
                // A zombie behind the wall can target neither the player nor
                // creatures on own land.
                lockedZombie.setTarget(player);
                MockClient.check(lockedZombie.getTarget() == null,
                        "a zombie behind the wall targets the player");
                lockedZombie.setTarget(ownCow);
                MockClient.check(lockedZombie.getTarget() == null,
                        "a zombie behind the wall targets an own cow");
                // Control: on own land the same kind of mob does lock on.
                ownZombie.setTarget(player);
                MockClient.check(ownZombie.getTarget() == player,
                        "control: a zombie on own land cannot target the player");

                // Nothing from there reaches the player on own land - not by
                // melee...
                float health = player.getHealth();
                // Both the return value and the health are compared, so damage applied despite a
                // false return still fails the check.
                MockClient.check(!player.hurt(level.damageSources().mobAttack(lockedZombie), 4f)
                                && player.getHealth() == health,
                        "a zombie hit across the wall");
                // ...not by arrow...
                Arrow shot = new Arrow(level, skeleton, new ItemStack(Items.ARROW), null);
                shot.moveTo(player.position());
                MockClient.check(!player.hurt(level.damageSources().arrow(shot, skeleton), 4f),
                        "a skeleton shot across the wall");
                // ...and the animals on our side are safe from it too.
                MockClient.check(!ownCow.hurt(level.damageSources().mobAttack(lockedZombie), 2f),
                        "a zombie hit an own cow across the wall");
                // Control for the cow: damage from a zombie on own land must return true, so the
                // refusal just above cannot be a general immunity of the cow.
                MockClient.check(ownCow.hurt(level.damageSources().mobAttack(ownZombie), 2f),
                        "control: a zombie on own land cannot hit a cow");

                // An explosion in locked land must not break blocks on own
                // land or hurt the player.
                BlockPos ownBlock = arena.at(15, 0, 6);
                BlockPos lockedBlock = arena.at(18, 0, 6);
                level.setBlockAndUpdate(ownBlock, Blocks.STONE.defaultBlockState());
                level.setBlockAndUpdate(lockedBlock, Blocks.STONE.defaultBlockState());
                health = player.getHealth();
                Vec3 blast = arena.spot(17.5, 0.5, 6.5);
                // Power 3 with no source entity and TNT interaction. Health is re-read just
                // before, so earlier hits do not affect the comparison below.
                level.explode(null, blast.x, blast.y, blast.z, 3f,
                        Level.ExplosionInteraction.TNT);
                MockClient.check(level.getBlockState(ownBlock).is(Blocks.STONE),
                        "an explosion behind the wall broke own land");
                // Control: the explosion does break blocks in locked land.
                MockClient.check(!level.getBlockState(lockedBlock).is(Blocks.STONE),
                        "control: the explosion did nothing behind the wall");
                MockClient.check(player.getHealth() == health,
                        "an explosion behind the wall hurt the player");

                // Hostile mobs do not spawn naturally in land nobody owns.
                MockClient.check(!EventHooks.checkSpawnPlacements(EntityType.ZOMBIE, level,
                                MobSpawnType.NATURAL, arena.at(20, 0, 8),
                                level.random, true),
                        "a zombie may spawn naturally in land nobody owns");
                // Spawning on own land, and of animals, is untouched.
                MockClient.check(EventHooks.checkSpawnPlacements(EntityType.ZOMBIE, level,
                                MobSpawnType.NATURAL, arena.at(8, 0, 8),
                                level.random, true),
                        "control: zombies no longer spawn on own land");
                // Same locked position as the zombie check, so only the mob's kind differs between
                // the two results.
                MockClient.check(EventHooks.checkSpawnPlacements(EntityType.COW, level,
                                MobSpawnType.NATURAL, arena.at(20, 0, 8),
                                level.random, true),
                        "animals no longer spawn in locked land");
                // Control: a zombie on own land can hurt the player, so the
                // refusals above come from the land.
                MockClient.check(player.hurt(level.damageSources().mobAttack(ownZombie), 1f),
                        "control: a zombie on own land cannot hurt the player"
                                + " - the checks above prove nothing");
            } finally {
                skeleton.discard();
                lockedZombie.discard();
                ownZombie.discard();
                ownCow.discard();
                // The arena closes on both paths. helper.succeed after the finally block is
                // reached only when every check passed.
                arena.close();
            }
            helper.succeed();
        });
    }

    /**
     * A single step at tick 20, after the mock client has ticked a few times in the new position.
     */
    @GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 200)
    public static void itemsDoNotActThroughTheWall(GameTestHelper helper) {
        Arena arena = Arena.open(helper);
        ServerPlayer player = arena.player;
        ServerLevel level = arena.level;
        helper.onEachTick(arena.mock::tick);
        helper.runAfterDelay(20, () -> {
            try {
                player.setGameMode(GameType.SURVIVAL);
                // Two water sources walled in with stone: one in locked land
                // just behind the wall, one on own land for the control.
                BlockPos lockedWater = arena.at(17, -1, 8);
                BlockPos ownWater = arena.at(12, -1, 8);
                for (BlockPos water : List.of(lockedWater, ownWater)) {
                    for (Direction side : new Direction[]{
                            Direction.DOWN, Direction.NORTH, Direction.SOUTH,
                            Direction.EAST, Direction.WEST}) {
                        level.setBlockAndUpdate(
                                water.relative(side), Blocks.STONE.defaultBlockState());
                    }
                    level.setBlockAndUpdate(
                            water, Blocks.WATER.defaultBlockState());
                }

                // Looking at the locked water, an empty bucket must stay empty
                // and the water must stay.
                arena.stand(14.5, 8.5, -90f);
                player.lookAt(EntityAnchorArgument.Anchor.EYES,
                        Vec3.atCenterOf(lockedWater).add(0, 0.3, 0));
                player.setItemInHand(InteractionHand.MAIN_HAND,
                        new ItemStack(Items.BUCKET));
                // useItem, not useItemOn, so the bucket finds its target from the player's view
                // direction, which is why lookAt comes first.
                player.gameMode.useItem(player, level, player.getMainHandItem(),
                        InteractionHand.MAIN_HAND);
                MockClient.check(player.getMainHandItem().is(Items.BUCKET),
                        "the bucket took water behind the wall: "
                                + player.getMainHandItem());
                MockClient.check(level.getFluidState(lockedWater).isSource(),
                        "the water behind the wall is gone");
                // Control: the same bucket takes water on own land.
                player.lookAt(EntityAnchorArgument.Anchor.EYES,
                        Vec3.atCenterOf(ownWater).add(0, 0.3, 0));
                player.gameMode.useItem(player, level, player.getMainHandItem(),
                        InteractionHand.MAIN_HAND);
                MockClient.check(player.getMainHandItem().is(Items.WATER_BUCKET),
                        "control: the bucket did not take water on own land");

                // A bed placed facing east from the wall's edge would have its
                // head in locked land and must be refused.
                BlockPos floor = arena.at(15, -1, 4);
                player.setYRot(-90f);
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_BED));
                player.gameMode.useItemOn(player, level, player.getMainHandItem(),
                        InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0),
                                Direction.UP, floor, false));
                MockClient.check(!level.getBlockState(floor.above()).is(Blocks.RED_BED),
                        "a bed was placed with its head in locked land");
                // Nor may its head be there on its own.
                MockClient.check(!level.getBlockState(floor.above().east()).is(Blocks.RED_BED),
                        "a bed head lies in locked land");
                // Control: facing west, the whole bed lies on own land.
                player.setYRot(90f);
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_BED));
                player.gameMode.useItemOn(player, level, player.getMainHandItem(),
                        InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0),
                                Direction.UP, floor, false));
                MockClient.check(level.getBlockState(floor.above()).is(Blocks.RED_BED),
                        "control: a bed on own land was refused");

                // A spawn egg used on the wall's east face must not put a
                // zombie into locked land.
                BlockPos side = arena.at(15, 0, 12);
                level.setBlockAndUpdate(side, Blocks.STONE.defaultBlockState());
                player.setItemInHand(InteractionHand.MAIN_HAND,
                        new ItemStack(Items.ZOMBIE_SPAWN_EGG));
                player.gameMode.useItemOn(player, level, player.getMainHandItem(),
                        InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(side).add(0.5, 0, 0),
                                Direction.EAST, side, false));
                // Searches three blocks around the stone and discards every zombie found before
                // checking, so a failed check leaves no stray zombie behind.
                List<Zombie> zombies = level.getEntitiesOfClass(Zombie.class,
                        new AABB(side).inflate(3));
                zombies.forEach(Zombie::discard);
                MockClient.check(zombies.isEmpty(), "a spawn egg put a zombie behind the wall");
            } finally {
                // These two cells are the foot and head of the control bed at offsets 15 and 14.
                // They are cleared even if the test failed midway.
                level.setBlockAndUpdate(arena.at(15, 0, 4),
                        Blocks.AIR.defaultBlockState());
                level.setBlockAndUpdate(arena.at(14, 0, 4),
                        Blocks.AIR.defaultBlockState());
                arena.close();
            }
            helper.succeed();
        });
    }

    /**
     * All positions are computed once, so both steps and the cleanup use the same cells. Pusher at
     * offset 14 pushes stone from 15 toward 16. The sticky piston at 14 has its head at 15 and
     * gold at 16. The control piston at 10 pushes west from 9 toward 8, and the dispenser at 15
     * faces 16.
     */
    @GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 200)
    public static void pistonsAndMachinesStayOnOwnLand(GameTestHelper helper) {
        Arena arena = Arena.open(helper);
        ServerLevel level = arena.level;
        helper.onEachTick(arena.mock::tick);
        BlockPos pusher = arena.at(14, 0, 3);
        BlockPos pushed = arena.at(15, 0, 3);
        BlockPos puller = arena.at(14, 0, 6);
        BlockPos pulled = arena.at(16, 0, 6);
        BlockPos control = arena.at(10, 0, 9);
        BlockPos controlBlock = arena.at(9, 0, 9);
        BlockPos dispenser = arena.at(15, 0, 12);
        helper.runAfterDelay(20, () -> {
            // Pushing: a piston on own land pushing toward locked land.
            level.setBlockAndUpdate(pushed, Blocks.STONE.defaultBlockState());
            level.setBlockAndUpdate(pusher,
                    Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST));
            // Pulling: an extended sticky piston on own land with its head at
            // the wall, and a gold block in locked land for it to pull.
            level.setBlock(puller, Blocks.STICKY_PISTON.defaultBlockState()
                    .setValue(PistonBaseBlock.FACING, Direction.EAST)
                    .setValue(PistonBaseBlock.EXTENDED, true), 18);
            level.setBlock(puller.east(), Blocks.PISTON_HEAD.defaultBlockState()
                    .setValue(PistonHeadBlock.FACING, Direction.EAST)
                    .setValue(PistonHeadBlock.TYPE, PistonType.STICKY), 18);
            level.setBlockAndUpdate(pulled, Blocks.GOLD_BLOCK.defaultBlockState());
            // Control: a piston on own land pushes.
            level.setBlockAndUpdate(controlBlock, Blocks.STONE.defaultBlockState());
            level.setBlockAndUpdate(control,
                    Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.WEST));
            // A dispenser on own land facing locked land, loaded with water.
            level.setBlockAndUpdate(dispenser,
                    Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST));
            BlockEntity blockEntity = level.getBlockEntity(dispenser);
            if (blockEntity instanceof DispenserBlockEntity box) {
                box.setItem(0, new ItemStack(Items.WATER_BUCKET));
            }
            // Power everything once it is set up.
            level.setBlockAndUpdate(pusher.west(), Blocks.REDSTONE_BLOCK.defaultBlockState());
            level.setBlockAndUpdate(control.east(), Blocks.REDSTONE_BLOCK.defaultBlockState());
            level.setBlockAndUpdate(dispenser.west(), Blocks.REDSTONE_BLOCK.defaultBlockState());
            // Wake the unpowered sticky piston so it retracts.
            level.setBlockAndUpdate(puller.west(), Blocks.STONE.defaultBlockState());
            level.neighborChanged(puller, Blocks.STONE, puller.west());
        });
        // Runs 20 ticks after the power change, leaving time for the piston moves and the
        // dispenser to finish.
        helper.runAfterDelay(40, () -> {
            try {
                // Both halves matter: the stone still at offset 15 and nothing at offset 16 show
                // the push was refused, rather than the block simply having vanished.
                MockClient.check(level.getBlockState(pushed).is(Blocks.STONE)
                                && !level.getBlockState(pushed.east()).is(Blocks.STONE),
                        "a piston pushed a block into locked land");
                MockClient.check(level.getBlockState(pulled).is(Blocks.GOLD_BLOCK),
                        "a sticky piston pulled a block out of locked land");
                // pulled.west is offset 15, where the sticky piston's head stood and where a
                // pulled block would land.
                MockClient.check(!level.getBlockState(pulled.west()).is(Blocks.GOLD_BLOCK),
                        "the gold block arrived on own land");
                // controlBlock.west is offset 8, where the control stone ends up after a push.
                MockClient.check(level.getBlockState(controlBlock.west()).is(Blocks.STONE),
                        "control: a piston on own land did not push");
                MockClient.check(!level.getFluidState(dispenser.east()).isSource(),
                        "a dispenser poured water into locked land");
                // And the dispenser kept its bucket.
                BlockEntity blockEntity = level.getBlockEntity(dispenser);
                MockClient.check(blockEntity instanceof DispenserBlockEntity box
                                && box.getItem(0).is(Items.WATER_BUCKET),
                        "the dispenser used its bucket on locked land");

                // A fake player stands for machines: it may not mine land
                // that nobody owns, but may mine owned land.
                FakePlayer machine = FakePlayerFactory.getMinecraft(level);
                BlockPos wild = arena.at(20, 0, 14);
                BlockPos home = arena.at(3, 0, 14);
                level.setBlockAndUpdate(wild, Blocks.IRON_ORE.defaultBlockState());
                level.setBlockAndUpdate(home, Blocks.IRON_ORE.defaultBlockState());
                // Block x shifted right by 4 gives the chunk x, for example 288020 >> 4 = 18001.
                // The arithmetic shift floors negatives, so -1 >> 4 = -1. This confirms the wild
                // ore really lies in an unclaimed chunk before the mining checks rely on it.
                MockClient.check(!Land.claimed(level, wild.getX() >> 4, wild.getZ() >> 4),
                        "the locked arena chunk is owned by somebody");
                MockClient.check(!machine.gameMode.destroyBlock(wild)
                                && level.getBlockState(wild).is(Blocks.IRON_ORE),
                        "a machine mined land that nobody owns");
                MockClient.check(machine.gameMode.destroyBlock(home)
                                && !level.getBlockState(home).is(Blocks.IRON_ORE),
                        "control: a machine could not mine owned land");
                // Clear the ore left in locked land.
                level.setBlockAndUpdate(wild, Blocks.AIR.defaultBlockState());
            } finally {
                // Clears every cell a block could have reached, including offsets 16 and 15 beyond
                // the moved blocks. Flag 18 keeps the removal from triggering further piston or
                // fluid updates.
                for (BlockPos pos : List.of(pusher, pushed, pushed.east(),
                        puller, puller.east(), pulled, pulled.west(), puller.west(),
                        pusher.west(), control, control.east(),
                        controlBlock, controlBlock.west(), dispenser, dispenser.west(),
                        dispenser.east())) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 18);
                }
                arena.close();
            }
            helper.succeed();
        });
    }

    /**
     * Runs straight away with no delay. It builds a map, sends it through the player's connection
     * and reads back what the mock client received.
     */
    @GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 100)
    public static void mapsHideLockedLand(GameTestHelper helper) {
        Arena arena = Arena.open(helper);
        ServerPlayer player = arena.player;
        ServerLevel level = arena.level;
        try {
            // A map around the arena, filled with a single colour.
            Vec3 middle = arena.spot(8.5, 0, 8.5);
            ItemStack map = MapItem.create(level,
                    (int) middle.x, (int) middle.z, (byte) 0, false, false);
            MapId id = map.get(DataComponents.MAP_ID);
            MapItemSavedData data = MapItem.getSavedData(map, level);
            MockClient.check(id != null && data != null, "no map made");
            // Every pixel is set to one non-zero value, so a pixel that arrives as 0 can only have
            // been blanked on the way out.
            Arrays.fill(data.colors, (byte) 17);

            // At scale 0 each pixel is one block, and centerX - 64 is the map's west edge.
            // Example: centerX 288000 gives edge 287936, and own min x 288000 gives pixel 288000 +
            // 8 - 287936 = 72. The locked column is then 88, in chunk own.x + 1.
            int ownPixelX = arena.own.getMinBlockX() + 8 - (data.centerX - 64);
            int lockedPixelX = ownPixelX + 16;
            int lockedChunkX = arena.own.x + 1;
            // If the east neighbour falls off the map, the west one is used instead. Example: own
            // pixel 120 gives 136, which is off the map, so it switches to 104 and chunk own.x -
            // 1.
            if (lockedPixelX >= 128) {
                lockedPixelX = ownPixelX - 16;
                lockedChunkX = arena.own.x - 1;
            }
            int pixelZ = arena.own.getMinBlockZ() + 8 - (data.centerZ - 64);
            MockClient.check(ownPixelX >= 0 && ownPixelX < 128 && lockedPixelX >= 0
                            && pixelZ >= 0 && pixelZ < 128,
                    "arena not on the map: " + ownPixelX + ", "
                            + lockedPixelX + ", " + pixelZ);

            // Send the whole map: own land must arrive drawn, locked land
            // blank, and the server's copy must stay untouched.
            arena.mock.drain();
            // The patch carries a clone of the colours, so whatever is blanked on the way out
            // changes the copy. The check against data.colors afterwards proves the stored map
            // kept its value 17.
            player.connection.send(new ClientboundMapItemDataPacket(
                    id, (byte) 0, false, null,
                    new MapItemSavedData.MapPatch(0, 0, 128, 128, data.colors.clone())));
            byte[] seen = colors(arena.mock.drain(), id);
            MockClient.check(seen != null, "no map packet");
            // Pixels are stored row by row, so pixel (x, z) sits at index x + z * 128.
            MockClient.check(seen[ownPixelX + pixelZ * 128] != 0, "own land blank on the map");
            MockClient.check(seen[lockedPixelX + pixelZ * 128] == 0, "locked land drawn on the map");
            MockClient.check(data.colors[lockedPixelX + pixelZ * 128] == 17,
                    "the shared map itself was changed");

            // After a purchase the map is sent again with the new chunk drawn.
            player.getInventory().add(map);
            Market.grant(level, Land.account(player), lockedChunkX, arena.own.z);
            byte[] after = colors(arena.mock.drain(), id);
            MockClient.check(after != null, "map not sent again after a purchase");
            MockClient.check(after[lockedPixelX + pixelZ * 128] != 0,
                    "the chunk just bought is still blank on the map");
        } finally {
            arena.close();
        }
        helper.succeed();
    }

    /** The last full 128x128 colour patch for the map among the packets, or null. */
    private static byte[] colors(List<Object> packets, MapId id) {
        byte[] colors = null;
        for (Object message : packets) {
            if (message instanceof ClientboundMapItemDataPacket map
                    && map.mapId().equals(id)) {
                Optional<MapItemSavedData.MapPatch> patch = map.colorPatch();
                if (patch.isPresent() && patch.get().width() == 128
                        && patch.get().height() == 128) {
                    colors = patch.get().mapColors();
                }
            }
        }
        return colors;
    }

    /**
     * Checks free-first-chunk rules, packet filtering and the radius command in one run, without
     * any delays.
     */
    @GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 100)
    public static void marketAndPacketFixes(GameTestHelper helper) {
        Arena arena = Arena.open(helper);
        ServerPlayer player = arena.player;
        ServerLevel level = arena.level;
        MinecraftServer server = level.getServer();
        AccountId account = Land.account(player);
        try {
            // Arena.open already granted the own chunk, so resetting here makes the account start
            // from the state of a first purchase.
            Land.store(server).reset(account);
            // The free first chunk cannot be one far away by coordinates.
            ChunkPos far = new ChunkPos(arena.own.x + 40, arena.own.z - 40);
            MockClient.check(!Market.buy(player, far.x, far.z),
                    "a free first chunk far away by coordinates");
            MockClient.check(!Land.store(server).owns(account, Level.OVERWORLD, far.x, far.z),
                    "the far chunk was given");
            // The chunk the player stands in is granted.
            MockClient.check(Market.buy(player, arena.own.x, arena.own.z),
                    "the chunk the player stands in was refused");

            // Block events and break progress from locked land are not sent;
            // those from own land arrive.
            BlockPos own = arena.at(8, 0, 8);
            BlockPos locked = arena.at(24, 0, 8);
            arena.mock.drain();
            player.connection.send(new ClientboundBlockEventPacket(locked, Blocks.CHEST, 1, 1));
            player.connection.send(new ClientboundBlockEventPacket(own, Blocks.CHEST, 1, 1));
            // The two break-progress packets use different breaker ids, 7 and 8, so neither
            // replaces the other on the way to the client.
            player.connection.send(new ClientboundBlockDestructionPacket(7, locked, 3));
            player.connection.send(new ClientboundBlockDestructionPacket(8, own, 3));
            int events = 0;
            int cracks = 0;
            for (Object message : arena.mock.drain()) {
                if (message instanceof ClientboundBlockEventPacket event) {
                    MockClient.check(event.getPos().equals(own), "block event from locked land sent");
                    events++;
                } else if (message instanceof ClientboundBlockDestructionPacket crack) {
                    MockClient.check(crack.getPos().equals(own), "break progress in locked land sent");
                    cracks++;
                }
            }
            // Exactly one of each must arrive. Zero means an own packet was lost, and two would
            // already have failed the position checks above.
            MockClient.check(events == 1 && cracks == 1,
                    "own block event / break progress lost: " + events + ", " + cracks);

            // The admin radius command grants a full 13x13 square of chunks.
            CommandSourceStack console = server.createCommandSourceStack().withSuppressedOutput();
            server.getCommands().performPrefixedCommand(console,
                    "chunks admin radius " + arena.mock.name + " 6");
            // A radius of 6 covers (2 * 6 + 1)² = 169 chunks. The account already holds the own
            // chunk, so the total is 169 only if that chunk lies inside the square and nothing
            // outside it was added.
            int size = Land.store(server).territory(account).in(Level.OVERWORLD).size();
            MockClient.check(size == 169, "radius 6 gave " + size + " chunks");
        } finally {
            arena.close();
        }
        helper.succeed();
    }
}
