// Stand-in for Minecraft's DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;

public class DamageSources {
    /**
     * These sources carry no damage type, unlike Minecraft's, which give each one.
     */
    public DamageSource generic() {
        return new DamageSource(null, null, null);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(mob, mob, null);
    }

    public DamageSource arrow(AbstractArrow arrow, Entity owner) {
        return new DamageSource(arrow, owner, null);
    }

    public DamageSource explosion(Explosion explosion) {
        return new DamageSource(explosion.getDirectSourceEntity(), explosion.getIndirectSourceEntity(), null);
    }

    public DamageSource badRespawnPointExplosion(Vec3 position) {
        return new DamageSource(null, null, position);
    }
}
