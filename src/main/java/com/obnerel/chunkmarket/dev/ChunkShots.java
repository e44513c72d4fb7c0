/*
 * Drives the client one tick at a time through a stage machine. It waits for the title screen,
 * opens or creates a fixed-seed creative world, sends setup commands, records the start chunk as
 * Base, then runs every entry of STEPS in order and stops the client. Each step sends its commands
 * and teleports relative to Base. It then counts down its wait, teleports again and performs its
 * action near the end, and saves a screenshot only if its name was selected. All steps run even
 * when only some are selected, because later steps build on what earlier commands bought or
 * changed. State sits in static fields shared by tick, begin, act and moveTo.
 */
package com.obnerel.chunkmarket.dev;

import com.obnerel.chunkmarket.ChunkMarket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Development helper that takes a series of screenshots in a dedicated world.
 *
 * <p>Enabled with {@code -Dchunkmarket.shots=all} or a list of step names, separated by
 * commas. The client then opens or creates the capture world, works through all steps and
 * quits.</p>
 *
 * <p>The positions of the steps are relative to the starting chunk of the capture world.</p>
 */
@EventBusSubscriber(modid = ChunkMarket.MODID, value = Dist.CLIENT)
public final class ChunkShots {
    /**
     * Read once in the static initializer; unset or blank leaves the helper off.
     */
    private static final String PROPERTY = "chunkmarket.shots";
    /**
     * Save folder name of the capture world; a world left by an earlier run is reopened instead of
     * recreated.
     */
    private static final String WORLD = "chunkshots";
    /**
     * Fixed seed for a freshly created capture world, so the terrain around the spawn repeats
     * between runs.
     */
    private static final long SEED = 20260928L;
    /**
     * Eye height above the feet; moveTo subtracts it so a step's y is where the camera ends up.
     */
    private static final double EYE = 1.62D;

    /** The capture chunk of this run, all coordinates are relative to it. */
    record Base(int cx, int cz, int y) {
        int x0() {
            // Lowest block x of the chunk; the shift multiplies by 16 and also holds for negative
            // chunks, e.g. cx = -3 gives -48.
            return cx() << 4;
        }

        int z0() {
            return cz() << 4;
        }

        /** Position of a chunk near the capture chunk, as a {@code chunks buy} argument. */
        String chunk(int dx, int dz) {
            // Absolute chunk coordinates, e.g. a base at chunk 5, -2 with dx 1, dz 0 yields "6
            // -2".
            return (cx() + dx) + " " + (cz() + dz);
        }
    }

    /**
     * USE right-clicks the targeted block late in the countdown; CLEAR_CHAT is done at once in
     * begin.
     */
    enum Action {NONE, USE, CLEAR_CHAT}

    // x, z = offset from the corner of the base chunk, y = eye height above its ground,
    // gui = hud visible, ticks = wait before the shot, action = done shortly before the shot.
    record Step(String name, Function<Base, List<String>> commands,
                double x, double y, double z, float yaw, float pitch,
                boolean gui, int ticks, Action action) {
    }

    private static List<String> none(Base base) {
        return List.of();
    }

    /**
     * Order matters: buys, weather and time set by one step remain for the next. With
     * adjacent-only buying, each chunk bought in gekauft_5 shares an edge with the start chunk or
     * with chunk 1, 0 from gekauft_1. The last two cows of tiere, at z offsets 36 and 38, stand in
     * chunk cz + 2, which no step buys.
     */
    static final List<Step> STEPS = List.of(
            // The start chunk, nothing bought yet.
            new Step("rand", ChunkShots::none,
                    8, EYE, 8, -90, 2, false, 60, Action.NONE),
            new Step("rand_schraeg", ChunkShots::none,
                    2, 3.5, 2, -45, 12, false, 30, Action.NONE),
            new Step("insel", ChunkShots::none,
                    0.5, 28, 0.5, -45, 48, false, 40, Action.NONE),
            // Edge of the start chunk, looking down.
            new Step("kante_unten", ChunkShots::none,
                    15.3, 2.5, 8, -90, 72, false, 40, Action.NONE),
            // Looking at the wall with the hud visible; the chat is cleared first.
            new Step("hinweis", ChunkShots::none,
                    12.5, EYE, 8.5, -90, 5, true, 40, Action.CLEAR_CHAT),
            new Step("angebot", ChunkShots::none,
                    12.5, EYE, 8.5, -90, 5, true, 30, Action.USE),
            // Rain over the base.
            new Step("regen", b -> List.of("weather rain"),
                    8, EYE, 8, -90, 8, false, 80, Action.NONE),
            new Step("regen_oben", ChunkShots::none,
                    0.5, 20, 0.5, -45, 35, false, 40, Action.NONE),
            // One chunk bought next to the start chunk.
            new Step("gekauft_1", b -> List.of("weather clear", "chunks buy " + b.chunk(1, 0)),
                    0.5, 30, 0.5, -60, 45, false, 80, Action.NONE),
            new Step("gekauft_1_boden", ChunkShots::none,
                    3, EYE, 8, -90, 2, false, 40, Action.NONE),
            // Four more chunks around the start chunk.
            new Step("gekauft_5", b -> List.of(
                            "chunks buy " + b.chunk(0, 1),
                            "chunks buy " + b.chunk(1, 1),
                            "chunks buy " + b.chunk(-1, 0),
                            "chunks buy " + b.chunk(0, -1)),
                    -14, 42, -14, -45, 42, false, 100, Action.NONE),
            new Step("gekauft_5_boden", ChunkShots::none,
                    1, EYE, 1, -45, 4, false, 40, Action.NONE),
            // Cows without AI.
            new Step("tiere", b -> List.of(
                            summon("cow", b.x0() + 6, b.y() + 1, b.z0() + 12),
                            summon("cow", b.x0() + 10, b.y() + 1, b.z0() + 13),
                            summon("cow", b.x0() + 3, b.y() + 1, b.z0() + 36),
                            summon("cow", b.x0() + 8, b.y() + 1, b.z0() + 38)),
                    8, 3, 3, 0, 12, false, 60, Action.NONE),
            // Night and evening.
            new Step("nacht", b -> List.of("time set midnight"),
                    -14, 42, -14, -45, 42, false, 60, Action.NONE),
            new Step("nacht_boden", ChunkShots::none,
                    8, EYE, 8, -90, 2, false, 40, Action.NONE),
            new Step("abend", b -> List.of("time set 12800"),
                    8, EYE, 8, -90, 2, false, 40, Action.NONE));

    /**
     * Locale.ROOT keeps the digits plain; NoAI keeps each cow where it is placed, e.g. ("cow", 38,
     * 65, -20) gives summon cow 38 65 -20 {NoAI:1b}.
     */
    private static String summon(String entity, int x, int y, int z) {
        return String.format(Locale.ROOT, "summon %s %d %d %d {NoAI:1b}", entity, x, y, z);
    }

    /**
     * TITLE waits for the title screen, LOADING for the world, SETUP sends world commands, BASE
     * records the start chunk, STEP runs STEPS, QUIT waits and stops the client; OFF ignores
     * ticks.
     */
    private enum Stage {TITLE, LOADING, SETUP, BASE, STEP, QUIT, OFF}

    private static Stage stage = Stage.OFF;
    private static Set<String> wanted = Set.of();
    /**
     * Tick countdown used by every stage; each stage sets it before handing over.
     */
    private static int wait;
    private static int index;
    /**
     * Screenshots requested so far, logged on quit.
     */
    private static int saved;
    /**
     * False only while a USE action of the current step is still pending.
     */
    private static boolean actionDone;
    /**
     * Set once the world is requested, so a later title screen, such as the fallback after a
     * failed open, does not trigger a second open.
     */
    private static boolean opened;
    private static Base base;

    static {
        // "all", in any letter case, selects every step name; otherwise each trimmed,
        // comma-separated entry counts as a name, and names matching no step are never shot.
        String property = System.getProperty(PROPERTY);
        if (property != null && !property.isBlank()) {
            wanted = property.trim().equalsIgnoreCase("all")
                    ? STEPS.stream().map(Step::name).collect(Collectors.toSet())
                    : Arrays.stream(property.split(",")).map(String::trim).collect(Collectors.toSet());
            stage = Stage.TITLE;
            ChunkMarket.LOGGER.info("ChunkShots: {} Aufnahmen geplant", wanted.size());
        }
    }

    private ChunkShots() {
    }

    @SubscribeEvent
    static void tick(ClientTickEvent.Post event) {
        // Without the property the stage stays OFF, so normal play only pays this check.
        if (stage == Stage.OFF) return;
        Minecraft mc = Minecraft.getInstance();

        switch (stage) {
            case TITLE -> {
                if (mc.screen instanceof TitleScreen && !opened) {
                    opened = true;
                    // Otherwise losing window focus would open the pause screen during the run.
                    mc.options.pauseOnLostFocus = false;
                    open(mc);
                    stage = Stage.LOADING;
                    // About two minutes at 20 client ticks per second before giving up on the
                    // load.
                    wait = 2400;
                }
            }
            case LOADING -> {
                // A screen still open once the world is loaded is closed.
                if (mc.level != null && mc.player != null
                        && mc.screen != null && !(mc.screen instanceof TitleScreen)) {
                    mc.setScreen(null);
                    return;
                }
                // On timeout QUIT starts with wait already at or below zero, so the client stops
                // on the next tick.
                if (mc.level == null || mc.player == null || mc.screen != null) {
                    if (--wait <= 0) {
                        ChunkMarket.LOGGER.error("ChunkShots: Welt nicht geladen");
                        stage = Stage.QUIT;
                    }
                    return;
                }
                stage = Stage.SETUP;
                wait = 40;
            }
            case SETUP -> {
                if (--wait > 0 || mc.player == null) return;
                // The player is teleported 40 blocks above the world spawn; the chunk they are in
                // after the next 60 ticks becomes the base.
                BlockPos spawn = mc.level.getSharedSpawnPos();
                for (String command : List.of(
                        "gamerule sendCommandFeedback false",
                        "gamerule doDaylightCycle false",
                        "gamerule doWeatherCycle false",
                        "gamerule doMobSpawning false",
                        "time set noon",
                        "weather clear",
                        "gamemode creative",
                        "kill @e[type=cow]",
                        "money give @s 5000",
                        "chunks admin reset @s",
                        String.format(Locale.ROOT, "tp @s %d %d %d", spawn.getX(), spawn.getY() + 40, spawn.getZ()))) {
                    // Sent through the player's connection, so each runs on the server with the
                    // player as @s.
                    mc.player.connection.sendCommand(command);
                }
                fly(mc);
                stage = Stage.BASE;
                wait = 60;
            }
            case BASE -> {
                if (--wait > 0) return;
                int cx = mc.player.chunkPosition().x;
                int cz = mc.player.chunkPosition().z;
                int y = ((cx << 4) + 8);
                IntegratedServer server = mc.getSingleplayerServer();
                // With an integrated server, the ground is the top motion-blocking, non-leaf block
                // of the chunk's centre column, e.g. chunk 2, -1 reads column x 40, z -8.
                if (server != null) {
                    y = server.overworld().getHeight(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (cx << 4) + 8, (cz << 4) + 8);
                }
                base = new Base(cx, cz, y);
                ChunkMarket.LOGGER.info("ChunkShots: Start-Chunk {} {}, Boden y={}", cx, cz, y);
                index = 0;
                begin(mc);
            }
            case STEP -> {
                // Without a player the tick is skipped and the countdown does not move.
                if (mc.player == null) return;
                Step step = STEPS.get(index);
                // begin sets at least 25, so after this first decrement the countdown is 24 or
                // more and still passes 20 and 12.
                wait--;
                if (wait == 20) {
                    moveTo(mc, step);          // re-anchor after the commands
                }
                // The action runs once, leaving 12 ticks for its effect to appear before the shot.
                if (wait == 12 && !actionDone) {
                    actionDone = true;
                    act(mc, step.action());
                }
                if (wait > 0) return;
                // Unselected steps still run in full; only the screenshot is skipped.
                if (wanted.contains(step.name())) {
                    // Saved under the screenshots folder of the game directory, e.g.
                    // chunkshot_regen.png.
                    Screenshot.grab(mc.gameDirectory, "chunkshot_" + step.name() + ".png",
                            mc.getMainRenderTarget(),
                            message -> ChunkMarket.LOGGER.info("ChunkShots: {} - {}", step.name(), message.getString()));
                    saved++;
                }
                index++;
                if (index >= STEPS.size()) {
                    stage = Stage.QUIT;
                    // The screenshot is written off the main thread, so the last one gets 20 ticks
                    // before the client stops.
                    wait = 20;
                } else {
                    begin(mc);
                }
            }
            case QUIT -> {
                if (--wait <= 0) {
                    stage = Stage.OFF;
                    ChunkMarket.LOGGER.info("ChunkShots: fertig, {} Aufnahmen", saved);
                    mc.stop();
                }
            }
            default -> {
            }
        }
    }

    /** Starts the current step: sends its commands, sets the hud and moves to its position. */
    private static void begin(Minecraft mc) {
        // Needs base to be set, since the commands and the position are relative to it.
        Step step = STEPS.get(index);
        for (String command : step.commands().apply(base)) {
            mc.player.connection.sendCommand(command);
        }
        // gui true = hud visible
        mc.options.hideGui = !step.gui();
        // USE leaves actionDone false so the STEP stage performs it at 12 ticks left; NONE needs
        // nothing.
        actionDone = (step.action() == Action.NONE);
        if (step.action() == Action.CLEAR_CHAT) {
            // Removes the messages left from earlier steps.
            mc.gui.getChat().clearMessages(false);
            actionDone = true;
        }
        moveTo(mc, step);
        // The STEP stage acts at 20 and 12 ticks left, which a shorter wait would skip.
        wait = Math.max(step.ticks(), 25);
        stage = Stage.STEP;
    }

    private static void act(Minecraft mc, Action action) {
        if (action == Action.USE) {
            // Clear the chat, then right click the block in view.
            mc.gui.getChat().clearMessages(false);
            // Only a block hit can be used; air or an entity in view just logs a warning and the
            // shot is taken anyway.
            if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
            } else {
                ChunkMarket.LOGGER.warn("ChunkShots: kein Block im Blick fuer den Rechtsklick ({})",
                        mc.hitResult);
            }
        }
    }

    /** Moves to the step position and keeps flying. */
    private static void moveTo(Minecraft mc, Step s) {
        // Step x and z are added to the chunk's lowest corner and y to the ground, minus EYE so
        // the camera sits at the given height. For example, base 32, 70, -16 with step 8, EYE, 8
        // teleports to 40.00 70.00 -8.00.
        mc.player.connection.sendCommand(String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f %.1f %.1f",
                base.x0() + s.x(), base.y() + s.y() - EYE, base.z0() + s.z(), s.yaw(), s.pitch()));
        fly(mc);
    }

    private static void fly(Minecraft mc) {
        // Only a player allowed to fly, as in creative, is switched to flying.
        if (mc.player == null || !mc.player.getAbilities().mayfly) return;
        mc.player.getAbilities().flying = true;
        // Tells the server about the changed flying state.
        mc.player.connection.send(new ServerboundPlayerAbilitiesPacket(mc.player.getAbilities()));
    }

    private static void open(Minecraft mc) {
        // Reuses the save of an earlier run; if opening fails, the title screen is shown.
        if (mc.getLevelSource().levelExists(WORLD)) {
            mc.createWorldOpenFlows().openWorld(WORLD, () -> mc.setScreen(new TitleScreen()));
            return;
        }
        GameRules rules = new GameRules();
        rules.getRule(GameRules.RULE_DAYLIGHT).set(false, null);
        rules.getRule(GameRules.RULE_WEATHER_CYCLE).set(false, null);
        // Creative, not hardcore, easy, with commands allowed so the setup and step commands can
        // run.
        LevelSettings settings = new LevelSettings(WORLD, GameType.CREATIVE, false,
                Difficulty.EASY, true, rules, WorldDataConfiguration.DEFAULT);
        // Fixed seed, structures generated, no bonus chest.
        WorldOptions options = new WorldOptions(SEED, true, false);
        mc.createWorldOpenFlows().createFreshLevel(WORLD, settings, options,
                access -> access.registryOrThrow(Registries.WORLD_PRESET)
                        .getHolderOrThrow(WorldPresets.NORMAL).value().createWorldDimensions(),
                new TitleScreen());
    }

    /** Names of all steps, in order. */
    public static List<String> names() {
        // A new mutable list in STEPS order, so callers can change it without touching STEPS.
        List<String> out = new ArrayList<>();
        STEPS.forEach(s -> out.add(s.name()));
        return out;
    }
}
