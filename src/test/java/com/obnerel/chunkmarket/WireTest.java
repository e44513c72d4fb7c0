/*
 * Sends hand-built clientbound packets to newly joined players and checks what the outgoing filter
 * passes, rebuilds or drops. One server serves the whole class, and each test joins a player with
 * a name of its own. Every packet goes out through through(), which returns the first packet that
 * arrived. So assertSame proves a packet went out untouched, a different instance proves it was
 * rebuilt, and null proves it was dropped.
 */
package com.obnerel.chunkmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chunkmarket.land.FakeChunk;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 12: what reaches the client of a player who owns chunk 16, 0 (blocks x 256 to 271), where no GameTest looks
 * (the GameTests cover job 11 and the rest of 12).
 */
class WireTest {
    /**
     * 260 / 16 = 16.25, so this block lies in chunk 16, 0, the player's own chunk.
     */
    private static final BlockPos OWN = new BlockPos(260, 64, 4);
    /**
     * 276 / 16 = 17.25, so this block lies in chunk 17, 0, just past the player's land.
     */
    private static final BlockPos HIDDEN = new BlockPos(276, 64, 4);
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        // Shared by all tests: each test joins its own player (Cal, Dee, Eve) rather than reusing
        // another test's.
        host = Host.start(dir, false);
    }

    private static Packet<?> through(ServerPlayer player, Packet<?> packet) {
        // The result is dropped: the call only empties what the player was sent earlier, such as
        // join traffic, so the read after the send holds just this packet's outcome.
        Host.sent(player);
        player.connection.send(packet);
        List<Packet<?>> arrived = Host.sent(player);
        // Only the first arrival is returned, which is enough because each call sends a single
        // packet; null means the filter held it back.
        return arrived.isEmpty() ? null : arrived.get(0);
    }

    /** Job 12: a global level event from a hidden chunk and particles over own land pass the filter. */
    @Test
    void globalEventsAndOwnParticlesPass() {
        ServerPlayer cal = host.join("Cal");
        // The true flag makes the event global, so it passes even though HIDDEN lies in chunk 17,
        // 0.
        assertTrue(through(cal, new ClientboundLevelEventPacket(1023, HIDDEN, 0, true)) instanceof ClientboundLevelEventPacket);
        assertTrue(through(cal, new ClientboundLevelParticlesPacket(ParticleTypes.FLAME, false, 260.5, 64, 4, 0, 0, 0, 0, 1)) != null);
    }

    /** Job 12: bundles are masked member-wise, and what has nothing to mask is sent as it is. */
    @Test
    void bundlesAreMaskedPerMember() {
        ServerPlayer dee = host.join("Dee");
        var hiddenUpdate = new ClientboundBlockUpdatePacket(HIDDEN, Blocks.DIAMOND_BLOCK.defaultBlockState());
        var ownUpdate = new ClientboundBlockUpdatePacket(OWN, Blocks.DIAMOND_BLOCK.defaultBlockState());
        // Its only affected block is OWN and its centre, x 270, is in chunk 16, so nothing needs
        // masking and the same instance must come back.
        ClientboundExplodePacket visible = explosion(List.of(OWN));
        assertSame(visible, through(dee, visible));
        List<Packet<? super ClientGamePacketListener>> members = List.of(ownUpdate, new ClientboundLevelEventPacket(2001, HIDDEN, 1, false), hiddenUpdate);
        // Of the three members, the event at HIDDEN is dropped and the update at HIDDEN is
        // rebuilt, so the returned bundle is a new packet.
        var masked = (ClientboundBundlePacket) through(dee, new ClientboundBundlePacket(members));
        List<Packet<? super ClientGamePacketListener>> kept = new java.util.ArrayList<>();
        masked.subPackets().forEach(kept::add);
        assertEquals(2, kept.size());
        // Members keep their order: the own-chunk update stays first and is the very same object.
        assertSame(ownUpdate, kept.get(0));
        // The hidden diamond block reaches the client as the wall state, compared by identity with
        // FakeChunk.wall().
        assertSame(FakeChunk.wall(), ((ClientboundBlockUpdatePacket) kept.get(1)).getBlockState());
        var plain = new ClientboundBundlePacket(List.of(ownUpdate));
        // With nothing to mask, even the bundle wrapper must come back as the same instance.
        assertSame(plain, through(dee, plain));
    }

    private static ClientboundExplodePacket explosion(List<BlockPos> blocks) {
        // Radius 3 around x 270, z 4, inside chunk 16, with no knockback; only the block list
        // varies between callers.
        return new ClientboundExplodePacket(270, 64, 4, 3, blocks, Vec3.ZERO, Explosion.BlockInteraction.DESTROY,
                ParticleTypes.EXPLOSION, ParticleTypes.EXPLOSION_EMITTER, SoundEvents.GENERIC_EXPLODE);
    }

    /** Job 12: a map packet without colours, and a map of an open dimension, are sent as they are. */
    @Test
    void mapsWithNothingHiddenPass() {
        ServerPlayer eve = host.join("Eve");
        ItemStack map = MapItem.create(eve.serverLevel(), 264, 8, (byte) 0, false, false);
        // Both optionals are empty, so the packet carries neither decorations nor a colour patch
        // for the filter to change.
        var decorationsOnly = new ClientboundMapItemDataPacket(map.get(DataComponents.MAP_ID), (byte) 0, false, Optional.empty(), Optional.empty());
        assertSame(decorationsOnly, through(eve, decorationsOnly));
        ItemStack endMap = MapItem.create(eve.server.getLevel(Level.END), 264, 8, (byte) 0, false, false);
        // This packet instead has null decorations and a full 128 by 128 patch (16384 bytes), yet
        // it must still pass unchanged because the map belongs to the End.
        var open = new ClientboundMapItemDataPacket(endMap.get(DataComponents.MAP_ID), (byte) 0, false, null,
                new MapItemSavedData.MapPatch(0, 0, 128, 128, new byte[16384]));
        assertSame(open, through(eve, open));
    }
}
