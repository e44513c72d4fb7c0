// Stand-in for Minecraft's Explosion.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/** A blast that breaks every block in its radius but bedrock and hurts entities within twice that. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final DamageSource damageSource;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.damageSource = level.damageSources().explosion(this);
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    public LivingEntity getIndirectSourceEntity() {
        return source instanceof LivingEntity living ? living : null;
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    /** Finds what the blast reaches, lets the Detonate event trim it, then hurts the entities. */
    public void explode() {
        int r = (int) Math.ceil(radius);
        BlockPos middle = BlockPos.containing(center());
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = middle.offset(dx, dy, dz);
                    var state = level.getBlockState(pos);
                    // Takes every non-air block but bedrock within the radius, whatever its blast
                    // resistance; Minecraft casts rays whose strength each block's resistance
                    // wears down.
                    if (!state.isAir() && !state.is(Blocks.BEDROCK) && Vec3.atCenterOf(pos).distanceTo(center()) <= radius) {
                        toBlow.add(pos);
                    }
                }
            }
        }
        float reach = radius * 2;
        List<Entity> hit = new ArrayList<>(level.getEntitiesOfClass(Entity.class, new AABB(middle).inflate(reach)));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, hit));
        for (Entity entity : hit) {
            double impact = 1 - entity.position().distanceTo(center()) / reach;
            if (impact > 0 && entity instanceof LivingEntity living) {
                // Counts every entity as fully exposed and pushes none back; Minecraft scales
                // impact by how much of the entity the blast can see and adds knockback.
                living.hurt(damageSource, (float) ((impact * impact + impact) / 2 * 7 * reach + 1));
            }
        }
    }

    /** Breaks the blocks that are left. */
    public void finalizeExplosion() {
        toBlow.forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
    }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
    }
}
