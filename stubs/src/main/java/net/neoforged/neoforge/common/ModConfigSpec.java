// Stand-in for NeoForge's ModConfigSpec.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/** Top-level config values with their defaults; a value missing from the file, or out of its range, keeps the default. */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    @Override
    public void acceptConfig(UnmodifiableConfig config) {
        values.forEach(value -> value.load(config));
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** Comments go into the written file; nothing is written here. */
        public Builder comment(String... comment) {
            return this;
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, raw -> raw instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        /** A list; entries the validator refuses are dropped. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                                                                    Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            @SuppressWarnings("unchecked")
            Function<Object, List<? extends T>> correct = raw -> raw instanceof List<?> list
                    ? list.stream().filter(elementValidator).map(element -> (T) element).toList() : null;
            return add(new ConfigValue<>(path, defaultValue, correct));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Function<Object, T> correct;
        private volatile T value;

        ConfigValue(String path, T defaultValue, Function<Object, T> correct) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.correct = correct;
            this.value = defaultValue;
        }

        /**
         * Before any load this gives the default, unlike NeoForge, which throws when a value is
         * read before its config is loaded.
         */
        @Override
        public T get() {
            return value;
        }

        void load(UnmodifiableConfig config) {
            Object raw = config.get(path);
            T corrected = raw == null ? null : correct.apply(raw);
            value = corrected == null ? defaultValue : corrected;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, Function<Object, Double> correct) {
            super(path, defaultValue, correct);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }
}
