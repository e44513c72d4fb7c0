// Client stand-in: built, not run.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;

public abstract class LocalPlayer extends Player {
    public ClientPacketListener connection;

    protected LocalPlayer() {
        super(null, null, 0, null);
    }

    public abstract Abilities getAbilities();
}
