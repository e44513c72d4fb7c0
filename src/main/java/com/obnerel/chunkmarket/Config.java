/*
 * Defines the common config spec: chunk pricing, adjacency, the free first chunk, locked
 * dimensions, start biomes, void-world locking and server-side protection. When this spec loads or
 * reloads, refresh copies the locked dimension ids (parsed to ResourceLocations), the protection
 * flag and the void flag into volatile fields, which the static accessors return. Until the first
 * Loading event those accessors give their initial values: no locked dimension, protection on,
 * void locking off. The other values are public ConfigValue fields read through get().
 */
package com.obnerel.chunkmarket;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config of the mod.
 */
public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Values outside 0 to 1,000,000,000 fail the spec's range check.
     */
    public static final ModConfigSpec.DoubleValue BASE_PRICE = BUILDER
            .comment(
                    "Price of the first chunk an account buys, in dollars (Money). The free starting chunk does not count.",
                    "New Money accounts start with 100 dollars (Money's startingBalanceDollars), exactly this default.")
            .defineInRange("basePrice", 100.0D, 0.0D, 1_000_000_000.0D);

    /**
     * Under the compound rule in the comment, 25 would give 100, 125, 156.25 for the first three
     * chunks.
     */
    public static final ModConfigSpec.DoubleValue PRICE_INCREASE_PERCENT = BUILDER
            .comment(
                    "Every chunk costs this many percent more than the one bought before it (compound growth).",
                    "10 means 100, 110, 121, 133.10, ... - the 30th chunk costs about 1586. 0 keeps every chunk at basePrice.",
                    "Counted per Money account, so a team (FTB Teams party) shares one price. Chunks given by an admin are free and do not count.")
            .defineInRange("priceIncreasePercent", 10.0D, 0.0D, 1000.0D);

    public static final ModConfigSpec.BooleanValue ADJACENT_ONLY = BUILDER
            .comment(
                    "Only chunks that share an edge with a chunk the account already owns can be bought (diagonal does not count).",
                    "false allows buying any chunk by its coordinates with /chunks buy <x> <z>.")
            .define("adjacentOnly", true);

    public static final ModConfigSpec.BooleanValue FREE_FIRST_CHUNK = BUILDER
            .comment(
                    "The first chunk an account stands in, in each locked dimension, is given for free:",
                    "where a new player spawns, and where they step out of the first nether portal.",
                    "Turn it off only if admins hand out start land (/chunks admin radius) - otherwise players stand in land they cannot use.")
            .define("freeFirstChunk", true);

    /**
     * An empty list is allowed. The supplier is the value for a newly added entry. The validator
     * accepts only strings that parse as a ResourceLocation.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> LOCKED_DIMENSIONS = BUILDER
            .comment(
                    "Dimensions in which chunks have to be bought, by id (modded dimensions work too).",
                    "Every other dimension is open as usual. The End is open by default.")
            .defineListAllowEmpty("lockedDimensions", List.of("minecraft:overworld", "minecraft:the_nether"),
                    () -> "minecraft:overworld",
                    o -> o instanceof String s && ResourceLocation.tryParse(s) != null);

    /**
     * The validator strips one leading '#' before parsing, so "#minecraft:is_forest" is checked as
     * minecraft:is_forest and plain biome ids pass too.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> START_BIOMES = BUILDER
            .comment(
                    "Where a new world puts its spawn, when the overworld is locked: in the nearest of these biomes",
                    "(ids, or tags with #). A start without a tree is a dead end, so by default it is a forest.",
                    "Only read when a world is created. Empty: the spawn stays where vanilla puts it.")
            .defineListAllowEmpty("startBiomes", List.of("#minecraft:is_forest"),
                    () -> "#minecraft:is_forest",
                    o -> o instanceof String s
                            && ResourceLocation.tryParse(s.startsWith("#") ? s.substring(1) : s) != null);

    public static final ModConfigSpec.BooleanValue LOCK_VOID_DIMENSIONS = BUILDER
            .comment(
                    "Also lock a dimension from lockedDimensions when it is an empty void world (SkyBlock: a flat world with",
                    "nothing but air). There is nothing to buy there, and a spawn island usually sits across several chunks,",
                    "so by default such a dimension stays open. true locks it like any other.")
            .define("lockVoidDimensions", false);

    /**
     * Whether the wall between owned and locked land also holds on the server.
     */
    public static final ModConfigSpec.BooleanValue PROTECT_LOCKED_LAND = BUILDER
            .comment(
                    "The wall also holds on the server, for everything that is not a player:",
                    "- mobs, animals, dropped items, projectiles and empty vehicles cannot cross between owned and locked land",
                    "  (your animals stay home, arrows from behind the wall stop at it);",
                    "- nothing hits, shoots, targets or blows up anything across the wall, and hostile mobs do not spawn",
                    "  naturally in land that nobody owns;",
                    "- pistons, dispensers and explosions do not move or break blocks across the wall;",
                    "- machines (fake players) only break, place and use blocks in chunks that some account owns.",
                    "false: only players are held back, as in a plain claim mod.")
            .define("protectLockedLand", true);

    /**
     * Must stay below every define: build() only takes the entries defined before it in static
     * initialization order.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Copied from the config on load and reload, so readers do not go through
     * {@code get()} each time.
     */
    private static volatile Set<ResourceLocation> lockedDimensions = Set.of();
    /**
     * Match the defaults of their config entries, so callers get the same answer before and after
     * the first load.
     */
    private static volatile boolean protectLockedLand = true;
    private static volatile boolean lockVoidDimensions = false;

    /** Whether the wall also holds on the server, see {@code PROTECT_LOCKED_LAND}. */
    public static boolean protectLockedLand() {
        return protectLockedLand;
    }

    /** Whether an empty void world counts as locked, see {@code LOCK_VOID_DIMENSIONS}. */
    public static boolean lockVoidDimensions() {
        return lockVoidDimensions;
    }

    private Config() {
    }

    /** The dimensions in which chunks have to be bought. */
    public static Set<ResourceLocation> lockedDimensions() {
        return Config.lockedDimensions;
    }

    /**
     * Registered on the mod event bus in ChunkMarket, like onReload; both only hand the event to
     * refresh.
     */
    static void onLoad(ModConfigEvent.Loading event) {
        refresh(event);
    }

    static void onReload(ModConfigEvent.Reloading event) {
        refresh(event);
    }

    private static void refresh(ModConfigEvent event) {
        // Loading and reloading events are posted per config; this identity check limits the copy
        // to this spec.
        if (event.getConfig().getSpec() != SPEC) return;
        // Malformed ids turn into null and are dropped, and duplicates collapse, so two
        // "minecraft:overworld" entries give a one-element set. The whole set is swapped in one
        // volatile write, so a reader sees either the old set or the new one.
        lockedDimensions = LOCKED_DIMENSIONS.get().stream()
                .map(ResourceLocation::tryParse)
                .filter(Objects::nonNull)
                .collect(Collectors.toUnmodifiableSet());
        protectLockedLand = PROTECT_LOCKED_LAND.get();
        lockVoidDimensions = LOCK_VOID_DIMENSIONS.get();
    }
}
