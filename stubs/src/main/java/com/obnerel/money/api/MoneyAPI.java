// Stand-in for the Money mod's MoneyAPI, written from ChunkMarket's calls.
package com.obnerel.money.api;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

/** Balances in cents, saved with the world; a new account starts with 100 dollars. */
public final class MoneyAPI {
    private static final long STARTING_BALANCE = dollars(100);
    private static volatile Function<Player, AccountId> ownerResolver = AccountId::ofPlayer;

    private MoneyAPI() {
    }

    /** Who pays for a player, for example their team. */
    public static void setOwnerResolver(Function<Player, AccountId> resolver) {
        ownerResolver = resolver;
    }

    public static AccountId accountOf(Player player) {
        return ownerResolver.apply(player);
    }

    public static long dollars(long dollars) {
        return dollars * 100;
    }

    /** Cents as dollars, e.g. 12100 as $121.00. */
    public static String format(long cents) {
        return String.format(Locale.ROOT, "%s$%d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
    }

    public static long balance(MinecraftServer server, AccountId account) {
        return Accounts.of(server).balance(account);
    }

    public static long balance(Player player) {
        return balance(((ServerPlayer) player).server, accountOf(player));
    }

    /** Takes the amount when the balance covers it. */
    public static Result withdraw(MinecraftServer server, AccountId account, long cents) {
        Accounts accounts = Accounts.of(server);
        long balance = accounts.balance(account);
        if (cents < 0 || balance < cents) return new Result(false, balance);
        accounts.set(account, balance - cents);
        return new Result(true, balance - cents);
    }

    public static void pay(Player player, long cents) {
        Accounts accounts = Accounts.of(((ServerPlayer) player).server);
        AccountId account = accountOf(player);
        accounts.set(account, accounts.balance(account) + cents);
    }

    public static boolean charge(Player player, long cents) {
        return withdraw(((ServerPlayer) player).server, accountOf(player), cents).success();
    }

    public record Result(boolean success, long balance) {
    }

    private static final class Accounts extends SavedData {
        private final Map<AccountId, Long> balances = new HashMap<>();

        static Accounts of(MinecraftServer server) {
            return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(Accounts::new, Accounts::load, null), "money");
        }

        long balance(AccountId account) {
            return balances.getOrDefault(account, STARTING_BALANCE);
        }

        void set(AccountId account, long cents) {
            balances.put(account, cents);
            setDirty();
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            balances.forEach((account, cents) -> tag.putLong(account.toString(), cents));
            return tag;
        }

        static Accounts load(CompoundTag tag, HolderLookup.Provider registries) {
            Accounts accounts = new Accounts();
            tag.getAllKeys().forEach(key -> accounts.balances.put(AccountId.parse(key), tag.getLong(key)));
            return accounts;
        }
    }
}
