// Stand-in for Minecraft's Biomes.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Only seven of Minecraft's many biome keys are defined here.
 */
public final class Biomes {
    public static final ResourceKey<Biome> THE_VOID = key("the_void");
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> BIRCH_FOREST = key("birch_forest");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> THE_END = key("the_end");

    private Biomes() {
    }

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
    }

    /** The biome registry, with the forests in {@code #minecraft:is_forest}. */
    public static Registry<Biome> registry() {
        TagKey<Biome> forest = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("is_forest"));
        Registry<Biome> registry = new Registry<>();
        for (ResourceKey<Biome> key : new ResourceKey[]{THE_VOID, PLAINS, DESERT, NETHER_WASTES, THE_END}) {
            registry.register(key, new Biome());
        }
        registry.register(FOREST, new Biome(), forest);
        registry.register(BIRCH_FOREST, new Biome(), forest);
        return registry;
    }
}
