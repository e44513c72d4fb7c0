// Stand-in for Minecraft's LiquidBlock.
package net.minecraft.world.level.block;

/** A source of fluid: no collision, a still source fluid state. */
public class LiquidBlock extends Block {
    /**
     * There is no level property here, so water is always a source, unlike Minecraft's
     * LiquidBlock.
     */
    public LiquidBlock(String id) {
        super(id, false);
    }
}
