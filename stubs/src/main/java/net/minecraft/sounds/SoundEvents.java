// Stand-in for Minecraft's SoundEvents.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent(ResourceLocation.withDefaultNamespace("entity.player.levelup"));
    /**
     * Direct holder; Minecraft's is a registry reference.
     */
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(new SoundEvent(ResourceLocation.withDefaultNamespace("entity.generic.explode")));

    private SoundEvents() {
    }
}
