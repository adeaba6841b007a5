/*
 * Holds the music visualizer's stored options: enums for style, turntable theme, particle preset
 * and particle quality, and an immutable VisualizerConfig carrying a full set of values. Each enum
 * maps a stored name back through its from method, which falls back to a fixed default, and
 * supplies a display label from a string resource through Choice. clamp bounds a float into a
 * range.
 */
package com.github.tvbox.osc.ui.common.widget;

import android.content.Context;

import com.boxplayer.R;

public final class VisualizerSettings {
    /**
     * Returns min when value is below it and max when above, so clamp(1.4f, 0f, 1f) is 1f. If min
     * exceeds max, the result is always min.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** A stored choice with a label to show: what the settings screen lists for each of the enums below. */
    public interface Choice {
        String label(Context context);
    }

    public enum VisualizerStyle implements Choice {
        PARTICLE(R.string.music_interface_particle),
        TURNTABLE(R.string.music_interface_turntable);

        private final int labelRes;

        VisualizerStyle(int labelRes) {
            this.labelRes = labelRes;
        }

        /**
         * Needs the exact constant name, case included. Null, unknown or misspelled values land in
         * the catch and give PARTICLE, so a bad stored value never throws here.
         */
        public static VisualizerStyle from(String value) {
            try {
                return VisualizerStyle.valueOf(value);
            } catch (Throwable ignored) {
                return PARTICLE;
            }
        }

        /**
         * The label is resolved through the given context on each call, so it follows that
         * context's resources and locale.
         */
        @Override
        public String label(Context context) {
            return context.getString(labelRes);
        }
    }

    public enum TurntableTheme implements Choice {
        MECHANICAL(R.string.music_turntable_mechanical),
        SILVER_HIFI(R.string.music_turntable_silver);

        private final int labelRes;

        TurntableTheme(int labelRes) {
            this.labelRes = labelRes;
        }

        /**
         * Uses the same exact-name lookup as VisualizerStyle.from, with any failure giving
         * MECHANICAL.
         */
        public static TurntableTheme from(String value) {
            try {
                return TurntableTheme.valueOf(value);
            } catch (Throwable ignored) {
                return MECHANICAL;
            }
        }

        @Override
        public String label(Context context) {
            return context.getString(labelRes);
        }
    }

    public enum ParticlePreset implements Choice {
        STANDARD(R.string.music_particle_preset_standard),
        CINEMATIC(R.string.music_particle_preset_cinematic),
        QUIET(R.string.music_particle_preset_quiet),
        SHELF(R.string.music_particle_preset_shelf),
        LYRIC_LOCK(R.string.music_particle_preset_lyric_lock),
        SKULL(R.string.music_particle_preset_skull),
        VIVID(R.string.music_particle_preset_vivid);

        private final int labelRes;

        ParticlePreset(int labelRes) {
            this.labelRes = labelRes;
        }

        /**
         * Uses the same lookup, with any failure giving STANDARD; the preset is not among
         * VisualizerConfig's fields.
         */
        public static ParticlePreset from(String value) {
            try {
                return ParticlePreset.valueOf(value);
            } catch (Throwable ignored) {
                return STANDARD;
            }
        }

        @Override
        public String label(Context context) {
            return context.getString(labelRes);
        }
    }

    public enum ParticleQuality implements Choice {
        AUTO(R.string.music_particle_quality_auto),
        HIGH(R.string.music_particle_quality_high),
        LOW(R.string.music_particle_quality_low);

        private final int labelRes;

        ParticleQuality(int labelRes) {
            this.labelRes = labelRes;
        }

        /**
         * Uses the same lookup, with any failure giving AUTO.
         */
        public static ParticleQuality from(String value) {
            try {
                return ParticleQuality.valueOf(value);
            } catch (Throwable ignored) {
                return AUTO;
            }
        }

        @Override
        public String label(Context context) {
            return context.getString(labelRes);
        }
    }

    /**
     * Every field is final and set once by the constructor. No range checks are done here, so
     * floats arrive exactly as passed unless the caller clamps them first.
     */
    public static final class VisualizerConfig {
        public final VisualizerStyle mode;
        public final TurntableTheme turntableType;
        public final ParticleQuality quality;
        public final boolean glowEnabled;
        public final boolean reflectEnabled;
        public final float barWidth;
        public final float barGap;
        public final float barHeight;
        public final float speed;
        public final float intensity;
        public final boolean mirrored;
        public final boolean compact;
        public final float bloomStrength;
        public final float amplitude;
        public final float smoothing;
        public final boolean lyricSync;
        public final boolean gestures;
        public final boolean skullEnabled;
        public final boolean artworkBlur;
        public final float alpha;
        public final int colorIndex;

        /**
         * Arguments are matched by position in declaration order. With many floats and booleans in
         * a row, swapping two of the same type still compiles.
         */
        public VisualizerConfig(VisualizerStyle mode, TurntableTheme turntableType, ParticleQuality quality, boolean glowEnabled, boolean reflectEnabled, float barWidth, float barGap, float barHeight, float speed, float intensity, boolean mirrored, boolean compact, float bloomStrength, float amplitude, float smoothing, boolean lyricSync, boolean gestures, boolean skullEnabled, boolean artworkBlur, float alpha, int colorIndex) {
            this.mode = mode;
            this.turntableType = turntableType;
            this.quality = quality;
            this.glowEnabled = glowEnabled;
            this.reflectEnabled = reflectEnabled;
            this.barWidth = barWidth;
            this.barGap = barGap;
            this.barHeight = barHeight;
            this.speed = speed;
            this.intensity = intensity;
            this.mirrored = mirrored;
            this.compact = compact;
            this.bloomStrength = bloomStrength;
            this.amplitude = amplitude;
            this.smoothing = smoothing;
            this.lyricSync = lyricSync;
            this.gestures = gestures;
            this.skullEnabled = skullEnabled;
            this.artworkBlur = artworkBlur;
            this.alpha = alpha;
            this.colorIndex = colorIndex;
        }
    }
}
