// Stand-in for FTB Ultimine's FTBUltimine.
package dev.ftb.mods.ftbultimine;

import dev.ftb.mods.ftbultimine.api.blockselection.BlockSelectionHandler;
import dev.ftb.mods.ftbultimine.api.blockselection.RegisterBlockSelectionHandlerEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Collects the selection handlers once when made, and keeps each player's selection state. */
public class FTBUltimine {
    private static FTBUltimine instance;
    private final List<BlockSelectionHandler> handlers = new CopyOnWriteArrayList<>();
    private final Map<UUID, FTBUltiminePlayerData> players = new HashMap<>();

    private FTBUltimine() {
        RegisterBlockSelectionHandlerEvent.REGISTER.listeners().forEach(listener -> listener.register(handlers::add));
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
