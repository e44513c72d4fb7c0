// Stand-in for FTB Ultimine's FTBUltimine.
package dev.ftb.mods.ftbultimine;

import dev.ftb.mods.ftbultimine.api.blockselection.BlockSelectionHandler;
import dev.ftb.mods.ftbultimine.api.blockselection.RegisterBlockSelectionHandlerEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Collects the selection handlers once when made, and keeps each player's selection state; breaking a selected block
 * breaks the rest of the selection.
 */
public class FTBUltimine {
    private static FTBUltimine instance;
    private final List<BlockSelectionHandler> handlers = new CopyOnWriteArrayList<>();
    private final Map<UUID, FTBUltiminePlayerData> players = new HashMap<>();
    private boolean mining;

    private FTBUltimine() {
        RegisterBlockSelectionHandlerEvent.REGISTER.listeners().forEach(listener -> listener.register(handlers::add));
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, BlockEvent.BreakEvent.class, this::onBreak);
    }

    /** A player who breaks a block of their selection breaks the other selected blocks too, each as a break of theirs. */
    private void onBreak(BlockEvent.BreakEvent event) {
        FTBUltiminePlayerData data = players.get(event.getPlayer().getUUID());
        if (mining || !(event.getPlayer() instanceof ServerPlayer player) || data == null
                || !data.cachedPositions().contains(event.getPos())) return;
        mining = true;
        try {
            for (BlockPos pos : List.copyOf(data.cachedPositions())) {
                if (!pos.equals(event.getPos())) player.gameMode.destroyBlock(pos);
            }
        } finally {
            mining = false;
        }
    }

    public static synchronized FTBUltimine getInstance() {
        if (instance == null) instance = new FTBUltimine();
        return instance;
    }

    public FTBUltiminePlayerData getOrCreatePlayerData(Player player) {
        return players.computeIfAbsent(player.getUUID(), id -> new FTBUltiminePlayerData(handlers));
    }

    public void setKeyPressed(ServerPlayer player, boolean pressed) {
        getOrCreatePlayerData(player).setPressed(pressed);
    }
}
