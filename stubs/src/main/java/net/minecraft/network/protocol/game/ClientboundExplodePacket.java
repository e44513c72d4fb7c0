// Stand-in for Minecraft's ClientboundExplodePacket.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;

public class ClientboundExplodePacket implements Packet<ClientGamePacketListener> {
    private final double x;
    private final double y;
    private final double z;
    private final float power;
    private final List<BlockPos> toBlow;
    private final Vec3 knockback;
    private final Explosion.BlockInteraction blockInteraction;
    private final ParticleOptions smallExplosionParticles;
    private final ParticleOptions largeExplosionParticles;
    private final Holder<SoundEvent> explosionSound;

    public ClientboundExplodePacket(double x, double y, double z, float power, List<BlockPos> toBlow, Vec3 knockback,
                                    Explosion.BlockInteraction blockInteraction, ParticleOptions smallExplosionParticles,
                                    ParticleOptions largeExplosionParticles, Holder<SoundEvent> explosionSound) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
        // List.copyOf gives an unmodifiable list and throws on a null entry, where the game's
        // packet keeps a mutable copy.
        this.toBlow = List.copyOf(toBlow);
        this.knockback = knockback == null ? Vec3.ZERO : knockback;
        this.blockInteraction = blockInteraction;
        this.smallExplosionParticles = smallExplosionParticles;
        this.largeExplosionParticles = largeExplosionParticles;
        this.explosionSound = explosionSound;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getPower() {
        return power;
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public float getKnockbackX() {
        return (float) knockback.x;
    }

    public float getKnockbackY() {
        return (float) knockback.y;
    }

    public float getKnockbackZ() {
        return (float) knockback.z;
    }

    public Explosion.BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }

    public ParticleOptions getSmallExplosionParticles() {
        return smallExplosionParticles;
    }

    public ParticleOptions getLargeExplosionParticles() {
        return largeExplosionParticles;
    }

    public Holder<SoundEvent> getExplosionSound() {
        return explosionSound;
    }

    @Override
    public String toString() {
        return "ClientboundExplodePacket[" + x + ", " + y + ", " + z + ", power " + power + ", " + toBlow.size() + " blocks]";
    }
}
