// Client stand-in: built, not run.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>();
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = new Key<>();
    private final Map<Key<?>, BooleanValue> rules = new HashMap<>();

    public <T> BooleanValue getRule(Key<BooleanValue> key) {
        return rules.computeIfAbsent(key, k -> new BooleanValue());
    }

    public static final class Key<T> {
    }

    public static class BooleanValue {
        private boolean value = true;

        /**
         * Ignores the server, which Minecraft passes to the rule's change callback.
         */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }
}
