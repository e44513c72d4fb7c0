// Stand-in for FTB Ultimine's BlockSelectionHandler.
package dev.ftb.mods.ftbultimine.api.blockselection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/** Decides whether a block joins an area selection; PASS leaves it to the next handler. */
@FunctionalInterface
public interface BlockSelectionHandler {
    Result customSelectionCheck(Player player, BlockPos origin, BlockPos pos, BlockState originState, BlockState state);

    enum Result {
        TRUE, FALSE, PASS
    }
}
