// Stand-in for Minecraft's ClientboundMapItemDataPacket.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * No applyToMap here, unlike the game's packet.
 */
public record ClientboundMapItemDataPacket(MapId mapId, byte scale, boolean locked, Optional<List<MapDecoration>> decorations,
                                           Optional<MapItemSavedData.MapPatch> colorPatch) implements Packet<ClientGamePacketListener> {
    public ClientboundMapItemDataPacket(MapId mapId, byte scale, boolean locked, Collection<MapDecoration> decorations,
                                        MapItemSavedData.MapPatch colorPatch) {
        this(mapId, scale, locked, decorations == null ? Optional.empty() : Optional.of(List.copyOf(decorations)),
                Optional.ofNullable(colorPatch));
    }
}
