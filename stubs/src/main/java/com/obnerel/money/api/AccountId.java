// Stand-in for the Money mod's AccountId, written from ChunkMarket's calls.
package com.obnerel.money.api;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** A money account, named by the id of the player (or team) that holds it. */
public record AccountId(UUID id) {
    public static AccountId ofPlayer(Player player) {
        return new AccountId(player.getUUID());
    }

    public static AccountId ofPlayer(UUID id) {
        return new AccountId(id);
    }

    /** The account written by {@link #toString}, or null when the text is not one. */
    public static AccountId parse(String text) {
        try {
            return new AccountId(UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
