// Stand-in for Minecraft's Blocks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;

/**
 * Only twenty blocks exist here, each built from just an id and a solid flag, where Minecraft
 * registers hundreds with full properties.
 */
public final class Blocks {
    public static final Block AIR = new Block("air", false);
    public static final Block STONE = new Block("stone", true);
    public static final Block GRASS_BLOCK = new Block("grass_block", true);
    public static final Block DIRT = new Block("dirt", true);
    public static final Block BEDROCK = new Block("bedrock", true);
    public static final Block BARRIER = new Block("barrier", true);
    public static final Block NETHERRACK = new Block("netherrack", true);
    public static final Block END_STONE = new Block("end_stone", true);
    public static final Block IRON_ORE = new Block("iron_ore", true);
    public static final Block GLOWSTONE = new Block("glowstone", true);
    public static final Block DIAMOND_BLOCK = new Block("diamond_block", true);
    public static final Block GOLD_BLOCK = new Block("gold_block", true);
    public static final Block CHEST = new Block("chest", true);
    public static final Block REDSTONE_BLOCK = new Block("redstone_block", true);
    public static final Block RED_BED = new Block("red_bed", false);
    public static final Block WATER = new LiquidBlock("water");
    public static final Block PISTON = new PistonBaseBlock("piston", false);
    public static final Block STICKY_PISTON = new PistonBaseBlock("sticky_piston", true);
    public static final Block PISTON_HEAD = new PistonHeadBlock();
    public static final Block DISPENSER = new DispenserBlock();

    private Blocks() {
    }
}
