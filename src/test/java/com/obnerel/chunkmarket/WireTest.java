package com.obnerel.chunkmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chunkmarket.land.FakeChunk;
import com.obnerel.chunkmarket.land.Land;
import com.obnerel.chunkmarket.land.Market;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEventPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11 and 12: what reaches the client of a player who owns chunk 16, 0 (blocks x 256 to 271). */
class WireTest {
    private static final BlockPos OWN = new BlockPos(260, 64, 4);
    private static final BlockPos HIDDEN = new BlockPos(276, 64, 4);
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.start(dir, false);
    }

    private static <T> List<T> sent(ServerPlayer player, Class<T> type) {
        return Host.sent(player).stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static Packet<?> through(ServerPlayer player, Packet<?> packet) {
        Host.sent(player);
        player.connection.send(packet);
        List<Packet<?>> arrived = Host.sent(player);
        return arrived.isEmpty() ? null : arrived.get(0);
    }

    /** Job 11: the start chunk arrives real, its neighbours as barriers in the void with full sky light. */
    @Test
    void joiningSendsTheStartChunkRealAndTheRestAsWalls() {
        ServerPlayer ann = host.join("Ann");
        List<ClientboundLevelChunkWithLightPacket> chunks = sent(ann, ClientboundLevelChunkWithLightPacket.class);
        assertEquals(25, chunks.size());
        for (ClientboundLevelChunkWithLightPacket chunk : chunks) {
            BlockPos surface = new BlockPos(chunk.getX() << 4, 63, chunk.getZ() << 4);
            boolean start = chunk.getX() == 16 && chunk.getZ() == 0;
            assertEquals(start ? Blocks.GRASS_BLOCK : Blocks.BARRIER, chunk.getChunkData().getBlockState(surface).getBlock());
            assertEquals(!start, chunk.getChunkData().getNoiseBiome(chunk.getX() << 2, 0, chunk.getZ() << 2).is(Biomes.THE_VOID));
            List<byte[]> sky = chunk.getLightData().getSkyUpdates();
            assertEquals(start, sky.isEmpty());
            sky.forEach(layer -> assertTrue(new String(layer, java.nio.charset.StandardCharsets.ISO_8859_1).chars().allMatch(b -> b == 0xFF)));
            assertTrue(chunk.getLightData().getBlockUpdates().isEmpty());
        }
    }

    /** Job 11: entities and block changes in a hidden chunk are not sent; granting it sends the chunk and its entities. */
    @Test
    void hiddenChunksKeepTheirEntitiesAndChangesUntilGranted() {
        ServerPlayer ben = host.join("Ben");
        ServerLevel level = ben.serverLevel();
        Cow own = new Cow(EntityType.COW, level);
        own.moveTo(Vec3.atCenterOf(OWN));
        level.addFreshEntity(own);
        Cow hidden = new Cow(EntityType.COW, level);
        hidden.moveTo(Vec3.atCenterOf(HIDDEN));
        level.addFreshEntity(hidden);
        Host.sent(ben);
        level.setBlockAndUpdate(OWN.offset(0, 2, 0), Blocks.GLOWSTONE.defaultBlockState());
        level.setBlockAndUpdate(HIDDEN.offset(0, 2, 0), Blocks.GLOWSTONE.defaultBlockState());
        host.tick(2);
        List<Packet<?>> before = Host.sent(ben);
        assertEquals(List.of(OWN.offset(0, 2, 0)), before.stream().filter(ClientboundBlockUpdatePacket.class::isInstance)
                .map(p -> ((ClientboundBlockUpdatePacket) p).getPos()).toList());
        assertFalse(before.stream().anyMatch(p -> p instanceof ClientboundAddEntityPacket add && add.getId() == hidden.getId()));
        Market.grant(level, Land.account(ben), 17, 0);
        host.tick(2);
        List<Packet<?>> after = Host.sent(ben);
        assertTrue(after.stream().anyMatch(p -> p instanceof ClientboundLevelChunkWithLightPacket chunk && chunk.getX() == 17
                && chunk.getChunkData().getBlockState(HIDDEN.offset(0, 2, 0)).is(Blocks.GLOWSTONE)));
        assertTrue(after.stream().anyMatch(p -> p instanceof ClientboundAddEntityPacket add && add.getId() == hidden.getId()));
    }

    /** Job 12: events, particles, block events and break progress in hidden chunks are dropped, the rest passes. */
    @Test
    void effectsInHiddenChunksAreDropped() {
        ServerPlayer cal = host.join("Cal");
        assertEquals(null, through(cal, new ClientboundLevelEventPacket(2001, HIDDEN, 1, false)));
        assertTrue(through(cal, new ClientboundLevelEventPacket(1023, HIDDEN, 0, true)) instanceof ClientboundLevelEventPacket);
        assertEquals(null, through(cal, new ClientboundLevelParticlesPacket(ParticleTypes.FLAME, false, 276.5, 64, -0.5, 0, 0, 0, 0, 1)));
        assertTrue(through(cal, new ClientboundLevelParticlesPacket(ParticleTypes.FLAME, false, 260.5, 64, 4, 0, 0, 0, 0, 1)) != null);
        assertEquals(null, through(cal, new ClientboundBlockEventPacket(HIDDEN, Blocks.CHEST, 1, 1)));
        assertEquals(null, through(cal, new ClientboundBlockDestructionPacket(7, HIDDEN, 3)));
        assertTrue(through(cal, new ClientboundBlockDestructionPacket(8, OWN, 3)) != null);
    }

    /** Job 12: block updates into hidden chunks become the wall, explosions lose hidden blocks, bundles are masked per member. */
    @Test
    void updatesExplosionsAndBundlesAreMasked() {
        ServerPlayer dee = host.join("Dee");
        var hiddenUpdate = new ClientboundBlockUpdatePacket(HIDDEN, Blocks.DIAMOND_BLOCK.defaultBlockState());
        var ownUpdate = new ClientboundBlockUpdatePacket(OWN, Blocks.DIAMOND_BLOCK.defaultBlockState());
        assertSame(FakeChunk.wall(), ((ClientboundBlockUpdatePacket) through(dee, hiddenUpdate)).getBlockState());
        assertSame(ownUpdate, through(dee, ownUpdate));
        assertEquals(List.of(OWN, OWN.east()), ((ClientboundExplodePacket) through(dee, explosion(List.of(OWN, HIDDEN, OWN.east())))).getToBlow());
        ClientboundExplodePacket visible = explosion(List.of(OWN));
        assertSame(visible, through(dee, visible));
        List<Packet<? super ClientGamePacketListener>> members = List.of(ownUpdate, new ClientboundLevelEventPacket(2001, HIDDEN, 1, false), hiddenUpdate);
        var masked = (ClientboundBundlePacket) through(dee, new ClientboundBundlePacket(members));
        List<Packet<? super ClientGamePacketListener>> kept = new java.util.ArrayList<>();
        masked.subPackets().forEach(kept::add);
        assertEquals(2, kept.size());
        assertSame(ownUpdate, kept.get(0));
        assertSame(FakeChunk.wall(), ((ClientboundBlockUpdatePacket) kept.get(1)).getBlockState());
        var plain = new ClientboundBundlePacket(List.of(ownUpdate));
        assertSame(plain, through(dee, plain));
    }

    private static ClientboundExplodePacket explosion(List<BlockPos> blocks) {
        return new ClientboundExplodePacket(270, 64, 4, 3, blocks, Vec3.ZERO, Explosion.BlockInteraction.DESTROY,
                ParticleTypes.EXPLOSION, ParticleTypes.EXPLOSION_EMITTER, SoundEvents.GENERIC_EXPLODE);
    }

    /** Job 12: a map is sent blank over hidden chunks, the server's canvas untouched, and re-sent when land is granted. */
    @Test
    void mapsAreBlankedOverHiddenChunks() {
        ServerPlayer eve = host.join("Eve");
        ServerLevel level = eve.serverLevel();
        ItemStack map = MapItem.create(level, 264, 8, (byte) 0, false, false);
        MapItemSavedData data = MapItem.getSavedData(map, level);
        Arrays.fill(data.colors, (byte) 17);
        int own = 264 - (data.centerX - 64) + (8 - (data.centerZ - 64)) * 128;
        int hidden = own + 16;
        var full = new ClientboundMapItemDataPacket(map.get(DataComponents.MAP_ID), (byte) 0, false, null,
                new MapItemSavedData.MapPatch(0, 0, 128, 128, data.colors.clone()));
        byte[] seen = ((ClientboundMapItemDataPacket) through(eve, full)).colorPatch().get().mapColors();
        assertEquals(17, seen[own]);
        assertEquals(0, seen[hidden]);
        assertEquals(17, data.colors[hidden]);
        var decorationsOnly = new ClientboundMapItemDataPacket(map.get(DataComponents.MAP_ID), (byte) 0, false, Optional.empty(), Optional.empty());
        assertSame(decorationsOnly, through(eve, decorationsOnly));
        eve.getInventory().add(map);
        Market.grant(level, Land.account(eve), 17, 0);
        byte[] resent = sent(eve, ClientboundMapItemDataPacket.class).get(0).colorPatch().get().mapColors();
        assertEquals(17, resent[hidden]);
        ItemStack endMap = MapItem.create(eve.server.getLevel(Level.END), 264, 8, (byte) 0, false, false);
        var open = new ClientboundMapItemDataPacket(endMap.get(DataComponents.MAP_ID), (byte) 0, false, null,
                new MapItemSavedData.MapPatch(0, 0, 128, 128, new byte[16384]));
        assertSame(open, through(eve, open));
    }
}
