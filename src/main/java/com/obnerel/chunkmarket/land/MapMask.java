package com.obnerel.chunkmarket.land;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Masks map items of locked dimensions: {@link #mask} blanks the hidden tiles of an outgoing map
 * packet, and {@link #resendMaps} re-sends the maps a player carries.
 */
public final class MapMask {
    private MapMask() {
    }

    /**
     * Blanks the hidden tiles on the way out. Returns the SAME packet when there is nothing to change.
     */
    static ClientboundMapItemDataPacket mask(final ServerPlayer player, final ClientboundMapItemDataPacket packet) {
        // A packet without colour data carries only decorations, so it has nothing to mask.
        if (packet.colorPatch().isEmpty()) return packet;

        // Dimension and centre come from the server's map data, not the packet.
        MapItemSavedData data = player.server.overworld().getMapData(packet.mapId());
        // Maps of unlocked dimensions, or maps with no server data, pass unchanged.
        if (data == null || !Land.locked(data.dimension)) return packet;

        MapItemSavedData.MapPatch patch = packet.colorPatch().get();
        int scale = 1 << data.scale;
        // The map spans 128 scaled pixels around its centre, so the origin is the centre over
        // scale, minus 64.
        int originX = data.centerX / scale - 64;
        int originZ = data.centerZ / scale - 64;

        // The colour array is copied only once a pixel actually changes; the hidden check is
        // repeated only when the chunk under the pixel changes.
        byte[] colors = null;
        int lastChunkX = Integer.MIN_VALUE;
        int lastChunkZ = Integer.MIN_VALUE;
        boolean lastHidden = false;

        for (int j = 0; j < patch.height(); j++) {
            // Pixel coordinates times scale give block coordinates, and shifting right by 4 gives
            // chunks. At scale 1, pixel 40 is block 40, chunk 2.
            int chunkZ = (originZ + patch.startY() + j) * scale >> 4;

            for (int i = 0; i < patch.width(); i++) {
                int chunkX = (originX + patch.startX() + i) * scale >> 4;

                if (chunkX != lastChunkX || chunkZ != lastChunkZ) {
                    lastChunkX = chunkX;
                    lastChunkZ = chunkZ;
                    lastHidden = Land.hidden(player, data.dimension, chunkX, chunkZ);
                }

                int index = i + j * patch.width();

                // Only non-zero pixels are blanked, so a hidden area already at colour 0 causes no
                // copy.
                if (lastHidden && patch.mapColors()[index] != 0) {
                    // The packet's own array is cloned before any write, so the original packet is
                    // never modified.
                    if (colors == null) colors = patch.mapColors().clone();
                    colors[index] = 0;
                }
            }
        }

        if (colors == null) return packet;

        return new ClientboundMapItemDataPacket(packet.mapId(), packet.scale(), packet.locked(),
                packet.decorations(), Optional.of(new MapItemSavedData.MapPatch(
                patch.startX(), patch.startY(), patch.width(), patch.height(), colors)));
    }

    /**
     * Re-send every map of a locked dimension in this player's inventory, with its full canvas.
     */
    static void resendMaps(final ServerPlayer player) {
        // No connection, nothing to send to.
        if (player.connection == null) return;

        Inventory inventory = player.getInventory();

        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            MapId id = stack.get(DataComponents.MAP_ID);
            if (id == null) continue;

            MapItemSavedData data = player.server.overworld().getMapData(id);
            if (data == null || !Land.locked(data.dimension)) continue;

            // The full 128 by 128 canvas is sent, and it passes through mask on the way out, so
            // every tile reflects current visibility.
            player.connection.send(new ClientboundMapItemDataPacket(id, data.scale, data.locked, null,
                    new MapItemSavedData.MapPatch(0, 0, 128, 128, data.colors.clone())));
        }
    }

}
