// Stand-in for Minecraft's Items.
package net.minecraft.world.item;

import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item DIAMOND = new Item("diamond");
    public static final Item EMERALD = new Item("emerald");
    public static final Item ARROW = new Item("arrow");
    public static final Item DIAMOND_PICKAXE = new Item("diamond_pickaxe");
    public static final Item STONE = new BlockItem("stone", Blocks.STONE);
    public static final Item RED_BED = new BedItem("red_bed", Blocks.RED_BED);
    public static final Item BUCKET = new BucketItem("bucket", Blocks.AIR);
    public static final Item WATER_BUCKET = new BucketItem("water_bucket", Blocks.WATER);
    public static final Item FILLED_MAP = new MapItem("filled_map");
    public static final Item ZOMBIE_SPAWN_EGG = new SpawnEggItem("zombie_spawn_egg", Zombie::new);

    private Items() {
    }
}
