// Stand-in for Minecraft's ClientboundLevelChunkPacketData.
package net.minecraft.network.protocol.game;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.IdMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * What the client learns of a chunk's blocks and biomes: the sections encoded as the game sends them when the packet
 * is made, and, for reading, the chunk that was sent.
 */
public class ClientboundLevelChunkPacketData {
    private final LevelChunk chunk;
    private final byte[] buffer;

    public ClientboundLevelChunkPacketData(LevelChunk chunk) {
        this.chunk = chunk;
        Level level = chunk.getLevel();
        IdMap<Holder<Biome>> biomes = level.registryAccess().registryOrThrow(Registries.BIOME).asHolderIdMap();
        ByteBuf bytes = Unpooled.buffer();
        FriendlyByteBuf out = new FriendlyByteBuf(bytes);
        int x = chunk.getPos().getMinBlockX();
        int z = chunk.getPos().getMinBlockZ();
        for (int section = 0; section < level.getSectionsCount(); section++) {
            int y = level.getMinBuildHeight() + section * 16;
            List<BlockState> states = new ArrayList<>(4096);
            for (int i = 0; i < 4096; i++) {
                states.add(chunk.getBlockState(new BlockPos(x + (i & 15), y + (i >> 8), z + (i >> 4 & 15))));
            }
            List<Holder<Biome>> quarts = new ArrayList<>(64);
            for (int i = 0; i < 64; i++) {
                quarts.add(chunk.getNoiseBiome((x >> 2) + (i & 3), (y >> 2) + (i >> 4), (z >> 2) + (i >> 2 & 3)));
            }
            out.writeShort((int) states.stream().filter(state -> !state.isAir()).count());
            write(out, Block.BLOCK_STATE_REGISTRY, states, 4, 8);
            write(out, biomes, quarts, 1, 3);
        }
        // Only the sections are encoded; Minecraft's chunk data also carries heightmaps and block
        // entities.
        this.buffer = ByteBufUtil.getBytes(bytes);
    }

    /**
     * A paletted container: the bits an entry takes, then one value (0 bits), a palette of the values present (up to
     * {@code maxBits}, at least {@code minBits}) or nothing (global ids), then the entries packed into longs.
     */
    private static <T> void write(FriendlyByteBuf out, IdMap<T> ids, List<T> values, int minBits, int maxBits) {
        List<T> palette = values.stream().distinct().toList();
        int bits = palette.size() == 1 ? 0 : Math.max(minBits, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
        boolean global = bits > maxBits;
        if (global) bits = 32 - Integer.numberOfLeadingZeros(ids.size() - 1);
        out.writeByte(bits);
        if (bits == 0) {
            out.writeVarInt(ids.getId(palette.get(0)));
        } else if (!global) {
            out.writeVarInt(palette.size());
            palette.forEach(value -> out.writeVarInt(ids.getId(value)));
        }
        int perLong = bits == 0 ? 1 : 64 / bits;
        long[] data = new long[bits == 0 ? 0 : (values.size() + perLong - 1) / perLong];
        for (int i = 0; bits > 0 && i < values.size(); i++) {
            long id = global ? ids.getId(values.get(i)) : palette.indexOf(values.get(i));
            data[i / perLong] |= id << (i % perLong * bits);
        }
        out.writeVarInt(data.length);
        for (long word : data) out.writeLong(word);
    }

    public FriendlyByteBuf getReadBuffer() {
        return new FriendlyByteBuf(Unpooled.wrappedBuffer(buffer));
    }

    /** The chunk that was sent, for reading its blocks back. */
    public LevelChunk chunk() {
        return chunk;
    }

    /**
     * Reads the live chunk, so later changes show, not the state encoded when the packet was made.
     */
    public BlockState getBlockState(BlockPos pos) {
        return chunk.getBlockState(pos);
    }

    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return chunk.getNoiseBiome(x, y, z);
    }
}
