package com.obnerel.chunkmarket.land;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEventPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Clientbound packet filtering: drops level events, particles, block events and block-breaking
 * progress located in chunks hidden from the player, and masks map data, block updates,
 * explosions and bundles so they reveal nothing of hidden chunks.
 */
public final class PacketFilter {

    private PacketFilter() {}

    /** Whether this packet should not reach this player at all. */
    public static boolean drop(ServerPlayer player, Packet<?> packet) {
        // Global events pass: they are meant for everybody on the server.
        if (packet instanceof ClientboundLevelEventPacket event) {
            // Positions are block coordinates; hidden converts them to chunks.
            return !event.isGlobalEvent() && hidden(player, event.getPos().getX(), event.getPos().getZ());
        }
        if (packet instanceof ClientboundLevelParticlesPacket particles) {
            // Particle coordinates are doubles; floor keeps negative values in the right block,
            // e.g. -0.5 to -1, which is chunk -1.
            return hidden(player, Mth.floor(particles.getX()), Mth.floor(particles.getZ()));
        }
        // Pistons, chests, note blocks, shulkers: the animator sits at the event position.
        if (packet instanceof ClientboundBlockEventPacket event) {
            return hidden(player, event.getPos().getX(), event.getPos().getZ());
        }
        // Block-breaking progress inside hidden chunks.
        if (packet instanceof ClientboundBlockDestructionPacket destruction) {
            return hidden(player, destruction.getPos().getX(), destruction.getPos().getZ());
        }
        return false;
    }

    /**
     * Rewrites a packet when its content (not just its position) is per-player: map data goes
     * through {@link MapMask}, single-block updates into hidden chunks become the fake wall
     * block, and explosions drop the blast positions inside hidden chunks (blowing up a hidden
     * block would make it vanish and reveal the world below it). Bundles are masked member-wise.
     * Returns the packet itself whenever nothing changes.
     */
    public static Packet<?> mask(ServerPlayer player, Packet<?> packet) {
        if (packet instanceof ClientboundBundlePacket bundle) {
            return maskBundle(player, bundle);
        }
        if (packet instanceof ClientboundMapItemDataPacket map) {
            return MapMask.mask(player, map);
        }
        if (packet instanceof ClientboundBlockUpdatePacket update) {
            BlockPos pos = update.getPos();
            // Skipping updates that already carry the wall block avoids building an identical
            // packet.
            if (update.getBlockState() != FakeChunk.wall() && hidden(player, pos.getX(), pos.getZ())) {
                return new ClientboundBlockUpdatePacket(pos, FakeChunk.wall());
            }
        } else if (packet instanceof ClientboundExplodePacket explosion && !explosion.getToBlow().isEmpty()) {
            // Copy lazily: only explosions that reach into hidden chunks pay for a new list.
            List<BlockPos> kept = null;
            List<BlockPos> blow = explosion.getToBlow();
            for (int i = 0; i < blow.size(); i++) {
                BlockPos pos = blow.get(i);
                if (hidden(player, pos.getX(), pos.getZ())) {
                    if (kept == null) {
                        // On the first hidden position, all earlier positions were visible and are
                        // copied at once; later visible ones follow.
                        kept = new ArrayList<>(blow.subList(0, i));
                    }
                } else if (kept != null) {
                    kept.add(pos);
                }
            }
            // Null means every position was visible, so the original packet is returned unchanged.
            if (kept != null) {
                return new ClientboundExplodePacket(explosion.getX(), explosion.getY(), explosion.getZ(),
                        explosion.getPower(), kept,
                        new Vec3(explosion.getKnockbackX(), explosion.getKnockbackY(), explosion.getKnockbackZ()),
                        explosion.getBlockInteraction(), explosion.getSmallExplosionParticles(),
                        explosion.getLargeExplosionParticles(), explosion.getExplosionSound());
            }
        }
        return packet;
    }

    private static Packet<?> maskBundle(ServerPlayer player, ClientboundBundlePacket bundle) {
        List<Packet<? super ClientGamePacketListener>> kept = null;
        int index = 0;
        for (Packet<? super ClientGamePacketListener> sub : bundle.subPackets()) {
            // A dropped member becomes null: it then differs from sub, starts the copy and is left
            // out.
            Packet<?> masked = drop(player, sub) ? null : mask(player, sub);
            if (masked != sub && kept == null) {
                kept = new ArrayList<>();
                int i = 0;
                // Copies the members before the first changed one, which were all kept unchanged.
                for (Packet<? super ClientGamePacketListener> earlier : bundle.subPackets()) {
                    if (i++ == index) {
                        break;
                    }
                    kept.add(earlier);
                }
            }
            if (kept != null && masked != null) {
                kept.add((Packet<? super ClientGamePacketListener>) masked);
            }
            index++;
        }
        // The original bundle is returned when every member passed through unchanged.
        return kept == null ? bundle : new ClientboundBundlePacket(kept);
    }

    private static boolean hidden(ServerPlayer player, int blockX, int blockZ) {
        // Shifting by 4 floors toward negative infinity, so block -1 maps to chunk -1 where
        // division would give 0.
        return Land.hidden(player, blockX >> 4, blockZ >> 4);
    }
}
