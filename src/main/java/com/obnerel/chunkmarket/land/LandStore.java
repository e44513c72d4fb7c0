package com.obnerel.chunkmarket.land;

import com.obnerel.money.api.AccountId;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Who owns which chunks - one territory per account, spanning every dimension it holds land in,
 * plus an inverse index from chunk to owning accounts. Saved with the overworld.
 */
public final class LandStore extends SavedData {
    private static final String FILE = "chunkmarket_land";

    /** Everything one account owns: the chunk sets per dimension and the purchase count. */
    public static final class Territory {
        final Map<ResourceKey<Level>, LongOpenHashSet> chunks = new HashMap<>();
        int purchases;

        /** The dimension's owned chunks, packed as in {@link ChunkPos#asLong}. */
        public LongSet in(ResourceKey<Level> dimension) {
            LongSet set = chunks.get(dimension);
            // An absent dimension returns an immutable empty set, so callers must not modify the
            // result.
            return set == null ? LongSet.of() : set;
        }

        /** How many chunks were added as paid purchases. */
        public int purchases() {
            return purchases;
        }
    }

    private final Map<AccountId, Territory> territories = new HashMap<>();
    /**
     * Inverse index - which accounts hold each chunk, per dimension.
     */
    private final Map<ResourceKey<Level>, Long2ObjectOpenHashMap<List<AccountId>>> owners = new HashMap<>();

    public static LandStore get(final MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(LandStore::new, LandStore::load, null), FILE);
    }

    /** Read-only - an account without land gets a shared empty territory. */
    public Territory territory(AccountId account) {
        Territory territory = territories.get(account);
        // The shared EMPTY must never be mutated. The add method goes through computeIfAbsent, not
        // this method.
        return territory == null ? EMPTY : territory;
    }

    private static final Territory EMPTY = new Territory();

    public boolean owns(AccountId account, ResourceKey<Level> dimension, int x, int z) {
        Territory territory = territories.get(account);
        if (territory == null) return false;

        LongOpenHashSet set = territory.chunks.get(dimension);
        return set != null && set.contains(ChunkPos.asLong(x, z));
    }

    public boolean add(AccountId account, ResourceKey<Level> dimension, int x, int z, boolean paid) {
        // The territory and the dimension set are created on demand. A duplicate add returns false
        // and does not count a purchase, reindex, or mark the data dirty.
        Territory territory = territories.computeIfAbsent(account, a -> new Territory());
        boolean added = territory.chunks.computeIfAbsent(dimension, d -> new LongOpenHashSet())
                .add(ChunkPos.asLong(x, z));
        if (added && paid) territory.purchases++;
        if (added) {
            index(account, dimension, ChunkPos.asLong(x, z));
            setDirty();
        }
        return added;
    }

    public boolean remove(AccountId account, ResourceKey<Level> dimension, int x, int z) {
        Territory territory = territories.get(account);
        LongOpenHashSet set = territory == null ? null : territory.chunks.get(dimension);
        // Removing an unowned chunk is a no-op returning false. The empty territory and set are
        // left in place.
        boolean removed = set != null && set.remove(ChunkPos.asLong(x, z));
        if (removed) {
            unindex(account, dimension, ChunkPos.asLong(x, z));
            setDirty();
        }
        return removed;
    }
    public boolean reset(AccountId account) {
        Territory removed = territories.remove(account);
        if (removed == null) return false;
        // Every chunk of the dropped territory is unindexed, so claimed() and walled() stop seeing
        // this account anywhere.
        removed.chunks.forEach((dimension, chunks) -> chunks.forEach(chunk -> unindex(account, dimension, chunk)));
        setDirty();
        return true;
    }

    /** Does anyone own this chunk? */
    public boolean claimed(ResourceKey<Level> dimension, int x, int z) {
        // An empty owner list is never stored, because unindex drops the entry, so a non-null list
        // means at least one owner.
        return owners(dimension, ChunkPos.asLong(x, z)) != null;
    }

    /** Who holds this chunk, or null if nobody does. */
    private List<AccountId> owners(final ResourceKey<Level> dimension, final long chunk) {
        Long2ObjectOpenHashMap<List<AccountId>> map = owners.get(dimension);
        return map == null ? null : map.get(chunk);
    }

    /**
     * Add the account to the chunk's owner list.
     */
    private void index(final AccountId account, final ResourceKey<Level> dimension, final long chunk) {
        List<AccountId> list = owners.computeIfAbsent(dimension, d -> new Long2ObjectOpenHashMap<>())
                .computeIfAbsent(chunk, c -> new ArrayList<>(1));
        // The contains check keeps each account at most once per chunk, even if load and add both
        // index the same chunk.
        if (!list.contains(account)) list.add(account);
    }

    /** Mirror of {@link #index}: take the account out of the chunk's owner list, dropping the
     *  entry when nobody is left. */
    private void unindex(final AccountId account, final ResourceKey<Level> dimension, final long chunk) {
        Long2ObjectOpenHashMap<List<AccountId>> map = owners.get(dimension);
        List<AccountId> list = map == null ? null : map.get(chunk);
        if (list == null || !list.remove(account)) return;
        // The chunk entry is removed when the last owner leaves, which keeps claimed() true only
        // for held chunks.
        if (list.isEmpty()) map.remove(chunk);
    }

    /**
     * Is there a wall between two distinct chunks? Two owned chunks are walled unless they share an
     * owner; an owned chunk and an unowned one are walled; two unowned chunks are not.
     */
    public boolean walled(final ResourceKey<Level> dimension, final int ax, final int az, final int bx, final int bz) {
        if (ax == bx && az == bz) return false;

        List<AccountId> a = owners(dimension, ChunkPos.asLong(ax, az));
        List<AccountId> b = owners(dimension, ChunkPos.asLong(bx, bz));
        if (a != null && b != null) {
            // The chunks share an owner when any account appears in both lists. Lists are usually
            // of length one, so this loop is short.
            for (AccountId id : a) {
                if (b.contains(id)) return false;
            }
            return true;
        }

        // At least one side is null here. Two unowned chunks give null == null, no wall. One owned
        // side gives a wall.
        return a != b;
    }

    // --- Persistence --------------------------------------------------------

    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
        ListTag accounts = new ListTag();
        territories.forEach((account, territory) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Account", account.toString());
            entry.putInt("Purchases", territory.purchases);
            ListTag dimensions = new ListTag();
            territory.chunks.forEach((dimension, chunks) -> {
                CompoundTag dim = new CompoundTag();
                dim.putString("Dimension", dimension.location().toString());
                // Chunks are stored as packed ChunkPos longs, the same form the in-memory sets
                // use.
                dim.putLongArray("Chunks", chunks.toLongArray());
                dimensions.add(dim);
            });
            entry.put("Dimensions", dimensions);
            accounts.add(entry);
        });
        tag.put("Accounts", accounts);
        return tag;
    }

    public static LandStore load(final CompoundTag tag, final HolderLookup.Provider registries) {
        LandStore store = new LandStore();
        for (Tag raw : tag.getList("Accounts", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) raw;
            AccountId account = AccountId.parse(entry.getString("Account"));
            // An unparsable account entry is dropped whole, along with its chunks and purchase
            // count.
            if (account == null) continue;

            Territory territory = new Territory();
            territory.purchases = entry.getInt("Purchases");
            for (Tag rawDim : entry.getList("Dimensions", Tag.TAG_COMPOUND)) {
                CompoundTag dim = (CompoundTag) rawDim;
                ResourceLocation id = ResourceLocation.tryParse(dim.getString("Dimension"));
                // A dimension with an unparsable id is skipped. Its chunks are lost at the next
                // save.
                if (id != null)
                    territory.chunks.put(ResourceKey.create(Registries.DIMENSION, id),
                            new LongOpenHashSet(dim.getLongArray("Chunks")));
            }

            store.territories.put(account, territory);
            // The inverse index is not saved. It is rebuilt here from the territories on every
            // load.
            territory.chunks.forEach((dimension, chunks) -> chunks.forEach(chunk -> store.index(account, dimension, chunk)));
        }

        return store;
    }

}
