// Stand-in for FTB Ultimine's FTBUltiminePlayerData.
package dev.ftb.mods.ftbultimine;

import dev.ftb.mods.ftbultimine.api.blockselection.BlockSelectionHandler;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/** One player's area selection: the blocks of the clicked kind connected to it, as the handlers allow. */
public class FTBUltiminePlayerData {
    private final List<BlockSelectionHandler> handlers;
    private final Set<BlockPos> cachedPositions = new LinkedHashSet<>();
    private boolean pressed;

    FTBUltiminePlayerData(List<BlockSelectionHandler> handlers) {
        this.handlers = handlers;
    }

    void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    /** Selects from {@code origin} outwards, face to face, up to {@code maxBlocks}, while the key is held. */
    public void updateBlocks(ServerPlayer player, BlockPos origin, Direction face, boolean shift, int maxBlocks) {
        cachedPositions.clear();
        if (!pressed) return;
        BlockState originState = player.level().getBlockState(origin);
        ArrayDeque<BlockPos> open = new ArrayDeque<>(List.of(origin));
        Set<BlockPos> seen = new LinkedHashSet<>(open);
        while (!open.isEmpty() && cachedPositions.size() < maxBlocks) {
            BlockPos pos = open.poll();
            BlockState state = player.level().getBlockState(pos);
            if (!state.is(originState.getBlock()) || !selected(player, origin, pos, originState, state)) continue;
            cachedPositions.add(pos);
            for (Direction side : Direction.values()) {
                if (seen.add(pos.relative(side))) open.add(pos.relative(side));
            }
        }
    }

    private boolean selected(ServerPlayer player, BlockPos origin, BlockPos pos, BlockState originState, BlockState state) {
        for (BlockSelectionHandler handler : handlers) {
            BlockSelectionHandler.Result result = handler.customSelectionCheck(player, origin, pos, originState, state);
            if (result != BlockSelectionHandler.Result.PASS) return result == BlockSelectionHandler.Result.TRUE;
        }
        return true;
    }

    public boolean hasCachedPositions() {
        return !cachedPositions.isEmpty();
    }

    public Collection<BlockPos> cachedPositions() {
        return cachedPositions;
    }
}
