// Stand-in for the dedicated server with FML: loads the mods, makes the world, runs a player's commands.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;

import org.slf4j.Logger;

public final class ServerLauncher {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final List<ModContainer> MODS = new ArrayList<>();
    /** The mods' classes that carry {@link GameTestHolder}. */
    private static final List<Class<?>> TEST_HOLDERS = new ArrayList<>();
    private static final Map<ModConfig, Long> CONFIG_TIMES = new HashMap<>();
    private static Path configDir;

    private ServerLauncher() {
    }

    /**
     * Loads the mods, once per JVM: the stand-in mods (money, and with {@code ftb} ftbteams and ftbultimine), then
     * every mod of a {@code META-INF/neoforge.mods.toml} on the classpath, constructing its server-side {@link Mod}
     * classes with their own mod bus and noting its {@link GameTestHolder} classes.
     */
    public static synchronized void loadMods(boolean ftb) {
        if (!ModList.get().getModIds().isEmpty()) return;
        Stream.of("minecraft", "neoforge", "money").forEach(ModList.get()::add);
        if (ftb) Stream.of("ftbteams", "ftbultimine").forEach(ModList.get()::add);
        try {
            // Mods are found by their neoforge.mods.toml on the classpath; FML reads them from the
            // jars in the mods folder.
            for (URL url : Collections.list(ServerLauncher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    List<Config> mods = new TomlParser().parse(reader).get("mods");
                    mods.forEach(mod -> ModList.get().add(mod.get("modId")));
                }
                Path root = Path.of(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        construct(root, file);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot load the mods", e);
        }
    }

    /**
     * Makes the class's mod when it is a {@link Mod} for the server, handing its constructor what it asks for; notes
     * it when it holds GameTests.
     */
    private static void construct(Path root, Path file) throws IOException {
        // Only classes that name @Mod or @GameTestHolder are loaded: loading every class would also load the mixins.
        String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
        if (!bytes.contains("Lnet/neoforged/fml/common/Mod;") && !bytes.contains("Lnet/neoforged/neoforge/gametest/GameTestHolder;")) return;
        String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replace(".class", "");
        try {
            Class<?> type = Class.forName(name, false, ServerLauncher.class.getClassLoader());
            if (type.isAnnotationPresent(GameTestHolder.class)) TEST_HOLDERS.add(type);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null || !Arrays.asList(mod.dist()).contains(Dist.DEDICATED_SERVER)) return;
            ModContainer container = new ModContainer(mod.value(), BusBuilder.builder().build());
            // Any parameter other than IEventBus or Dist gets the container; FML rejects parameter
            // types it cannot supply.
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] args = Arrays.stream(constructor.getParameterTypes())
                    .map(param -> param == IEventBus.class ? container.getEventBus() : param == Dist.class ? Dist.DEDICATED_SERVER : container)
                    .toArray();
            constructor.newInstance(args);
            MODS.add(container);
            LOGGER.info("Constructed mod {}", mod.value());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct " + name, e);
        }
    }

    /**
     * Starts a server in {@code gameDir}: reads the mods' configs from {@code config/} (posting
     * {@link ModConfigEvent.Loading}), makes the levels of {@code world/} and, for each id given, a void dimension.
     */
    public static MinecraftServer startServer(Path gameDir, String... voidDimensions) {
        configDir = gameDir.resolve("config");
        CONFIG_TIMES.clear();
        MODS.forEach(container -> container.getConfigs().forEach(config -> loadConfig(container, config, false)));
        MinecraftServer server = new MinecraftServer(gameDir.resolve("world"));
        server.addLevel(Level.OVERWORLD, new DimensionType(true, false, -64, 384, 384),
                flat(layers(-64, 64, Blocks.BEDROCK, Blocks.STONE, Blocks.DIRT, Blocks.GRASS_BLOCK), server, ServerLauncher::overworldBiome));
        server.addLevel(Level.NETHER, new DimensionType(false, true, 0, 256, 128),
                flat(nether(), server, (x, z) -> Biomes.NETHER_WASTES));
        server.addLevel(Level.END, new DimensionType(false, false, 0, 256, 256),
                flat(layers(0, 48, Blocks.BEDROCK, Blocks.END_STONE, Blocks.END_STONE, Blocks.END_STONE), server, (x, z) -> Biomes.THE_END));
        for (String id : voidDimensions) {
            server.addLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)), new DimensionType(true, false, -64, 384, 384),
                    flat(List.of(Blocks.AIR.defaultBlockState()), server, (x, z) -> Biomes.THE_VOID));
        }
        server.loadLevels();
        return server;
    }

    /** Re-reads the config files that changed since they were read, posting {@link ModConfigEvent.Reloading}. */
    public static void reloadChangedConfigs() {
        MODS.forEach(container -> container.getConfigs().forEach(config -> {
            if (!java.util.Objects.equals(CONFIG_TIMES.get(config), modified(config))) loadConfig(container, config, true);
        }));
    }

    private static Long modified(ModConfig config) {
        try {
            Path file = configDir.resolve(config.getFileName());
            return Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void loadConfig(ModContainer container, ModConfig config, boolean reload) {
        // Every type, SERVER included, is read from config/; FML keeps SERVER configs in the
        // world's serverconfig folder.
        Path file = configDir.resolve(config.getFileName());
        CommentedConfig values = CommentedConfig.inMemory();
        // A missing file is never written; FML creates it with the defaults.
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                values = new TomlParser().parse(reader);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Cannot read {}, its defaults apply: {}", file, e.getMessage());
            }
        }
        CONFIG_TIMES.put(config, modified(config));
        config.getSpec().acceptConfig(values);
        container.getEventBus().post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
    }

    /** Layers from the bottom: the first block once, the last once, the ones between fill up to {@code top}. */
    private static List<BlockState> layers(int minY, int top, Block bottom, Block fill, Block under, Block surface) {
        List<BlockState> layers = new ArrayList<>();
        layers.add(bottom.defaultBlockState());
        while (minY + layers.size() < top - 3) layers.add(fill.defaultBlockState());
        layers.add(under.defaultBlockState());
        layers.add(under.defaultBlockState());
        layers.add(surface.defaultBlockState());
        return layers;
    }

    /** A floor of netherrack up to y 31, open space, and a roof from y 120 to the bedrock at 127. */
    private static List<BlockState> nether() {
        List<BlockState> layers = new ArrayList<>();
        for (int y = 0; y < 128; y++) {
            Block block = y == 0 || y == 127 ? Blocks.BEDROCK : y < 32 || y >= 120 ? Blocks.NETHERRACK : Blocks.AIR;
            layers.add(block.defaultBlockState());
        }
        return layers;
    }

    private interface Layout {
        ResourceKey<Biome> biome(int x, int z);
    }

    /** The overworld in squares of 512 blocks: plains around 0, 0, then forest, desert and birch forest. */
    private static ResourceKey<Biome> overworldBiome(int x, int z) {
        int cx = Math.floorDiv(x + 256, 512);
        int cz = Math.floorDiv(z + 256, 512);
        return List.of(Biomes.PLAINS, Biomes.FOREST, Biomes.DESERT, Biomes.BIRCH_FOREST).get(Math.floorMod(cx + 2 * cz, 4));
    }

    private static FlatLevelSource flat(List<BlockState> layers, MinecraftServer server, Layout layout) {
        var registry = server.registryAccess().<Biome>registryOrThrow(Registries.BIOME);
        BiomeSource biomes = (x, y, z) -> registry.getHolderOrThrow(layout.biome(x << 2, z << 2));
        return new FlatLevelSource(new FlatLevelGeneratorSettings(layers), biomes);
    }

    /** Logs a player in over a memory connection, with the id an offline server gives that name. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, cookie.clientInformation());
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, cookie);
        return player;
    }

    /**
     * Runs every static {@link GameTest} method of the {@link GameTestHolder} classes on the server, one after the
     * other, each with a helper whose origin is a spot of its own. The server and the test's tasks tick until it
     * succeeds; an exception or its timeout fails it. Prints each result and the count, and returns the failures.
     */
    public static int runGameTests(MinecraftServer server) {
        List<Method> tests = TEST_HOLDERS.stream().flatMap(type -> Arrays.stream(type.getMethods()))
                .filter(method -> method.isAnnotationPresent(GameTest.class) && Modifier.isStatic(method.getModifiers()))
                .sorted(Comparator.comparing(ServerLauncher::testName))
                .toList();
        ServerLevel level = server.overworld();
        int failed = 0;
        for (int i = 0; i < tests.size(); i++) {
            Method test = tests.get(i);
            int x = -1024 - 64 * i;
            // No structure is placed and tests run one at a time, where the game's runner builds
            // each test's structure.
            GameTestHelper helper = new GameTestHelper(level, new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, 1024), 1024));
            String error = run(server, helper, test);
            if (error != null) failed++;
            System.out.println((error == null ? "PASS " : "FAIL ") + testName(test) + (error == null ? "" : ": " + error));
        }
        System.out.println((tests.size() - failed) + " passed, " + failed + " failed");
        return failed;
    }

    private static String testName(Method test) {
        return test.getDeclaringClass().getSimpleName() + "." + test.getName();
    }

    /** Runs one test; null when it passed, else why it failed. */
    private static String run(MinecraftServer server, GameTestHelper helper, Method test) {
        try {
            test.invoke(null, helper);
            int timeout = test.getAnnotation(GameTest.class).timeoutTicks();
            for (int tick = 0; tick < timeout; tick++) {
                server.tickServer(() -> true);
                if (helper.tick()) return null;
            }
            return "timed out after " + timeout + " ticks";
        } catch (InvocationTargetException e) {
            return e.getCause().toString();
        } catch (ReflectiveOperationException | RuntimeException | AssertionError e) {
            return e.toString();
        }
    }

    /**
     * {@code [--ftb] [--void <dimension>]... (--gametest | <player>...)}: runs the server in the current folder, 20
     * ticks a second. The first player is an operator; each line on standard input is run as their command, or as
     * another's when it starts with {@code <name>:}. {@code stop} or the end of input stops the server. With
     * {@code --gametest} the mods' GameTests run instead, in a new world, and the exit code says whether all passed.
     */
    public static void main(String[] args) throws InterruptedException, IOException {
        List<String> names = new ArrayList<>(List.of(args));
        boolean ftb = names.remove("--ftb");
        boolean gametest = names.remove("--gametest");
        List<String> voids = new ArrayList<>();
        while (names.indexOf("--void") >= 0 && names.indexOf("--void") + 1 < names.size()) {
            voids.add(names.remove(names.indexOf("--void") + 1));
            names.remove("--void");
        }
        if (names.isEmpty() && !gametest) {
            System.err.println("usage: [--ftb] [--void <dimension>]... (--gametest | <player>...)");
            System.exit(2);
        }
        loadMods(ftb);
        if (gametest) {
            MinecraftServer server = startServer(Files.createTempDirectory("gametest"), voids.toArray(String[]::new));
            int failed = runGameTests(server);
            server.stopServer();
            System.exit(failed == 0 ? 0 : 1);
        }
        MinecraftServer server = startServer(Path.of(""), voids.toArray(String[]::new));
        Map<String, ServerGamePacketListenerImpl> players = new java.util.LinkedHashMap<>();
        for (String name : names) {
            ServerPlayer player = join(server, name);
            // A dedicated server makes no one an operator by itself; here the first player named
            // is one.
            if (players.isEmpty()) server.getPlayerList().op(player.getGameProfile());
            players.put(name, player.connection);
        }
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    int colon = line.indexOf(':');
                    ServerGamePacketListenerImpl as = colon > 0 ? players.get(line.substring(0, colon).trim()) : null;
                    String command = (as == null ? line : line.substring(colon + 1)).trim();
                    ServerGamePacketListenerImpl listener = as == null ? players.get(names.get(0)) : as;
                    if (!command.isEmpty()) server.execute(() -> server.getCommands()
                            .performPrefixedCommand(listener.player.createCommandSourceStack(), command));
                }
            } catch (IOException e) {
                LOGGER.error("standard input failed", e);
            }
            // The end of input halts the server; the game's console thread just stops reading.
            server.execute(() -> server.halt(false));
        }, "input");
        input.setDaemon(true);
        input.start();
        while (server.isRunning()) {
            long start = System.nanoTime();
            server.tickServer(() -> true);
            // Changes are found by polling modification times once a second; FML watches the
            // files.
            if (server.getTickCount() % 20 == 0) reloadChangedConfigs();
            players.forEach((name, listener) -> print(players.size() > 1 ? "[" + name + "] " : "", listener.getConnection().drain()));
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        server.stopServer();
    }

    /** What the client would show: chat and action bar as text in its colours, other packets one line each. */
    private static void print(String to, List<Packet<?>> packets) {
        for (Packet<?> packet : packets) {
            if (packet instanceof ClientboundSystemChatPacket chat) {
                System.out.println(to + (chat.overlay() ? "[action bar] " : "[chat] ") + coloured(chat.content(), null));
            } else {
                System.out.println(to + "[packet] " + packet);
            }
        }
    }

    /** The terminal's colour codes for the chat colours, in ChatFormatting's order. */
    private static final int[] ANSI = {30, 34, 32, 36, 31, 35, 33, 37, 90, 94, 92, 96, 91, 95, 93, 97};

    /** Each part of the component in its colour (ANSI codes); a part without one takes its parent's. */
    private static String coloured(Component component, TextColor parent) {
        TextColor colour = component.getStyle().getColor() == null ? parent : component.getStyle().getColor();
        String text = component.getString();
        int own = text.length() - component.getSiblings().stream().mapToInt(s -> s.getString().length()).sum();
        StringBuilder out = new StringBuilder("\033[").append(colour == null ? 0
                : ANSI[ChatFormatting.valueOf(colour.serialize().toUpperCase()).ordinal()]);
        out.append('m').append(text, 0, own).append("\033[0m");
        component.getSiblings().forEach(sibling -> out.append(coloured(sibling, colour)));
        return out.toString();
    }
}
