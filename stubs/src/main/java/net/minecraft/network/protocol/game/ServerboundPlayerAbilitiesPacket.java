// Client stand-in: built, not run.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

public class ServerboundPlayerAbilitiesPacket implements Packet<PacketListener> {
    /**
     * Ignores abilities; the game's packet keeps isFlying.
     */
    public ServerboundPlayerAbilitiesPacket(Abilities abilities) {
    }
}
