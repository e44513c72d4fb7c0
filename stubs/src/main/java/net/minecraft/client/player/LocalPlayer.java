// Client stand-in: built, not run.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection = new ClientPacketListener();
    private final Abilities abilities = new Abilities();

    private LocalPlayer() {
        super(null, null, 0, null);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public boolean isSpectator() {
        return false;
    }
}
