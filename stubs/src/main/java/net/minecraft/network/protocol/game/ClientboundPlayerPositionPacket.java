// Stand-in for Minecraft's ClientboundPlayerPositionPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Lacks the game's relative-argument set and teleport id.
 */
public record ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot) implements Packet<ClientGamePacketListener> {
}
