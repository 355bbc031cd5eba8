// Stand-in for NeoForge's ModConfigSpec: defined values with defaults and validators, filled from a parsed file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** Takes each value from the file; a missing one, or one the spec refuses, falls back to its default. */
    public void acceptConfig(UnmodifiableConfig file) {
        for (ConfigValue<?> value : values) {
            Object raw = file.get(value.path);
            // The file itself is never corrected or rewritten here, unlike NeoForge, which writes
            // defaults back for missing or refused values.
            value.accept(raw != null && value.validator.test(raw) ? raw : null);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The lines are dropped and no value carries them, unlike NeoForge, which attaches them to
         * the next value defined.
         */
        public Builder comment(String... lines) { return this; }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, defaultValue.getClass()::isInstance));
        }

        public BooleanValue define(String path, boolean defaultValue) { return add(new BooleanValue(path, defaultValue)); }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path, defaultValue,
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final String path;
        final T defaultValue;
        final Predicate<Object> validator;
        T value;

        ConfigValue(String path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        @SuppressWarnings("unchecked")
        void accept(Object raw) { value = raw == null ? null : (T) raw; }

        /**
         * Gives the default before any file is accepted, where NeoForge throws because the config
         * is not loaded yet.
         */
        @Override
        public T get() { return value == null ? defaultValue : value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) { super(path, defaultValue, Boolean.class::isInstance); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        void accept(Object raw) { value = raw == null ? null : ((Number) raw).doubleValue(); }
    }
}
