// Stand-in for NeoForge's EventHooks.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

public final class EventHooks {
    private EventHooks() {
    }

    /** Whether a mob may spawn here: the placement check event's result, or the default when it has none. */
    public static boolean checkSpawnPlacements(EntityType<?> type, ServerLevelAccessor level, MobSpawnType spawnType,
                                               BlockPos pos, RandomSource random, boolean defaultResult) {
        var event = NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(type, level, spawnType, pos, random, defaultResult));
        return event.getResult() == MobSpawnEvent.SpawnPlacementCheck.Result.DEFAULT ? defaultResult
                : event.getResult() == MobSpawnEvent.SpawnPlacementCheck.Result.SUCCEED;
    }
}
