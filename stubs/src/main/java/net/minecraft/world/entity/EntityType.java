// Stand-in for Minecraft's EntityType.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;

public class EntityType<T extends Entity> {
    /**
     * No size, registry entry or factory is kept, unlike Minecraft's types, so these cannot create
     * entities.
     */
    public static final EntityType<Cow> COW = new EntityType<>("cow", MobCategory.CREATURE);
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("zombie", MobCategory.MONSTER);
    public static final EntityType<Skeleton> SKELETON = new EntityType<>("skeleton", MobCategory.MONSTER);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", MobCategory.MISC);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = new EntityType<>("experience_orb", MobCategory.MISC);
    public static final EntityType<Arrow> ARROW = new EntityType<>("arrow", MobCategory.MISC);
    public static final EntityType<PrimedTnt> TNT = new EntityType<>("tnt", MobCategory.MISC);
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = new EntityType<>("falling_block", MobCategory.MISC);
    public static final EntityType<Player> PLAYER = new EntityType<>("player", MobCategory.MISC);
    private final String id;
    private final MobCategory category;

    public EntityType(String id, MobCategory category) {
        this.id = "minecraft:" + id;
        this.category = category;
    }

    public MobCategory getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return id;
    }
}
