// Stand-in for Minecraft's ClientboundAddEntityPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Keeps only id, type and position; the game's packet also carries UUID, rotations, velocity and
 * data.
 */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final EntityType<?> type;
    private final double x;
    private final double y;
    private final double z;

    public ClientboundAddEntityPacket(Entity entity) {
        this.id = entity.getId();
        this.type = entity.getType();
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ClientboundAddEntityPacket[" + id + ", " + type + " at " + x + ", " + y + ", " + z + "]";
    }
}
