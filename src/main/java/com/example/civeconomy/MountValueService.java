/*
 * Appraises rideable animals. isSupportedMount decides which entities qualify. appraise reads max
 * health, movement speed and jump strength, scores each against configurable low and high bounds,
 * and blends the scores into a multiplier applied to a per-type base price. Flat bonuses for a
 * chest, camels and taming are added after the multiplier is clamped, and the total is rounded to
 * cents. Attributes and traits are looked up reflectively by name, so a name that does not resolve
 * yields zero or false instead of an exception. Config values are read on every appraisal.
 */
package com.example.civeconomy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public final class MountValueService {
    private final CivEconomyPlugin plugin;

    public MountValueService(CivEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
    }

    /**
     * Accepts any AbstractHorse and also matches the listed type names as strings. Non-living
     * entities and null are always rejected.
     */
    public boolean isSupportedMount(Entity entity) {
        if (!(entity instanceof LivingEntity)) {
            return false;
        }

        String type = entity.getType().name();
        return entity instanceof AbstractHorse
                || type.equals("HORSE")
                || type.equals("DONKEY")
                || type.equals("MULE")
                || type.equals("CAMEL")
                || type.equals("SKELETON_HORSE")
                || type.equals("ZOMBIE_HORSE")
                || type.equals("LLAMA")
                || type.equals("TRADER_LLAMA");
    }

    /**
     * Null, non-living or unsupported entities get an all-zero worth, with null shown as UNKNOWN.
     * The base price comes from mount-values.base.<TYPE>, falling back to
     * mount-values.base.default, then to 250.
     */
    public MountWorth appraise(Entity entity) {
        if (!(entity instanceof LivingEntity living) || !isSupportedMount(entity)) {
            return MountWorth.empty(entity == null ? "UNKNOWN" : entity.getType().name());
        }

        String type = entity.getType().name();
        double base = plugin.getConfig().getDouble("mount-values.base." + type,
                plugin.getConfig().getDouble("mount-values.base.default", 250.0));

        double maxHealth = attributeValue(living, "GENERIC_MAX_HEALTH", "MAX_HEALTH");
        // A non-positive result, for instance when neither attribute name resolved, falls back to
        // the entity's current health.
        if (maxHealth <= 0.0) {
            maxHealth = living.getHealth();
        }

        double speed = attributeValue(living, "GENERIC_MOVEMENT_SPEED", "MOVEMENT_SPEED");
        double jump = jumpStrength(entity);

        double healthScore = score(maxHealth,
                plugin.getConfig().getDouble("mount-values.stat-ranges.health.low", 15.0),
                plugin.getConfig().getDouble("mount-values.stat-ranges.health.high", 30.0));
        double speedScore = score(speed,
                plugin.getConfig().getDouble("mount-values.stat-ranges.speed.low", 0.1125),
                plugin.getConfig().getDouble("mount-values.stat-ranges.speed.high", 0.3375));
        double jumpScore = score(jump,
                plugin.getConfig().getDouble("mount-values.stat-ranges.jump.low", 0.4),
                plugin.getConfig().getDouble("mount-values.stat-ranges.jump.high", 1.0));

        // These three types get a fixed 0.45 instead of the 0 that score gives for a missing or
        // non-positive jump strength.
        if (jump <= 0.0 && (type.equals("CAMEL") || type.equals("DONKEY") || type.equals("MULE"))) {
            jumpScore = 0.45;
        }

        double baseWeight = plugin.getConfig().getDouble("mount-values.formula.base-weight", 0.55);
        double healthWeight = plugin.getConfig().getDouble("mount-values.formula.health-weight", 0.20);
        double speedWeight = plugin.getConfig().getDouble("mount-values.formula.speed-weight", 0.35);
        double jumpWeight = plugin.getConfig().getDouble("mount-values.formula.jump-weight", 0.25);

        // With default weights the sum runs from 0.55 when every score is 0 to 1.35 when every
        // score is 1. Example: a horse with 22.5 HP, speed 0.225 and jump 0.7 scores 0.5 on each,
        // giving 0.55 + 0.10 + 0.175 + 0.125 = 0.95. At the default base of 250 that is 237.50,
        // and the default tamed bonus of 25 makes 262.50.
        double multiplier = baseWeight
                + (healthScore * healthWeight)
                + (speedScore * speedWeight)
                + (jumpScore * jumpWeight);

        // Bonuses are flat amounts added after the multiplier, so the clamp below neither scales
        // nor limits them.
        double bonus = 0.0;
        if (hasChest(entity)) {
            bonus += plugin.getConfig().getDouble("mount-values.bonuses.chested", 75.0);
        }
        if (type.equals("CAMEL")) {
            bonus += plugin.getConfig().getDouble("mount-values.bonuses.camel-two-riders", 100.0);
        }
        if (isTamed(entity)) {
            bonus += plugin.getConfig().getDouble("mount-values.bonuses.tamed", 25.0);
        }

        double min = plugin.getConfig().getDouble("mount-values.formula.minimum-multiplier", 0.35);
        double max = plugin.getConfig().getDouble("mount-values.formula.maximum-multiplier", 2.00);
        // The clamp touches only the weighted sum. With default weights it stays between 0.55 and
        // 1.35, inside the default 0.35..2.00 range, so the clamp only changes anything once
        // weights or bounds are edited.
        multiplier = clamp(multiplier, min, max);

        double speedBps = movementSpeedToBlocksPerSecond(speed);
        double jumpBlocks = jumpStrengthToBlocks(jump);
        // HALF_UP at scale 2 makes the worth a value in cents.
        BigDecimal worth = BigDecimal.valueOf((base * multiplier) + bonus).setScale(2, RoundingMode.HALF_UP);

        return new MountWorth(type, maxHealth, speed, speedBps, jump, jumpBlocks, healthScore, speedScore, jumpScore, multiplier, bonus, worth,
                isTamed(entity), hasChest(entity));
    }

    /**
     * Tries each name in turn and returns the value of the first attribute that resolves and is
     * present on the entity; 0.0 if none do.
     */
    private double attributeValue(LivingEntity living, String... names) {
        for (String name : names) {
            Attribute attribute = attribute(name);
            if (attribute == null) {
                continue;
            }
            AttributeInstance instance = living.getAttribute(attribute);
            if (instance != null) {
                return instance.getValue();
            }
        }
        return 0.0;
    }

    /**
     * Reads a public static field of Attribute by name, so either naming of the constants can
     * resolve; a field that does not exist gives null.
     */
    private Attribute attribute(String fieldName) {
        try {
            Object value = Attribute.class.getField(fieldName).get(null);
            return value instanceof Attribute attribute ? attribute : null;
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    /**
     * Tries getJumpStrength, then getJumpPower, on the runtime class. A method that is absent,
     * throws, or returns a non-number moves on to the next. AbstractHorse's own getJumpStrength is
     * the last attempt, and anything else gives 0.0.
     */
    private double jumpStrength(Entity entity) {
        for (String methodName : new String[]{"getJumpStrength", "getJumpPower"}) {
            try {
                java.lang.reflect.Method method = entity.getClass().getMethod(methodName);
                Object value = method.invoke(entity);
                if (value instanceof Number number) {
                    return number.doubleValue();
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }

        if (entity instanceof AbstractHorse horse) {
            try {
                java.lang.reflect.Method method = AbstractHorse.class.getMethod("getJumpStrength");
                Object value = method.invoke(horse);
                return value instanceof Number number ? number.doubleValue() : 0.0;
            } catch (ReflectiveOperationException ignored) {
                return 0.0;
            }
        }

        return 0.0;
    }

    /**
     * Takes the chest flag from whichever of isCarryingChest or hasChest the runtime class exposes
     * and returns a Boolean; otherwise false.
     */
    private boolean hasChest(Entity entity) {
        for (String methodName : new String[]{"isCarryingChest", "hasChest"}) {
            try {
                java.lang.reflect.Method method = entity.getClass().getMethod(methodName);
                Object value = method.invoke(entity);
                if (value instanceof Boolean bool) {
                    return bool;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return false;
    }

    /**
     * AbstractHorse uses its typed isTamed. Other types try an isTamed method reflectively, and a
     * missing method or a non-true result counts as untamed.
     */
    private boolean isTamed(Entity entity) {
        if (entity instanceof AbstractHorse horse) {
            return horse.isTamed();
        }
        try {
            java.lang.reflect.Method method = entity.getClass().getMethod("isTamed");
            Object value = method.invoke(entity);
            return value instanceof Boolean bool && bool;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * Non-positive speeds give 0. Otherwise the raw value is scaled by 43.17, so 0.225 becomes
     * about 9.71.
     */
    private double movementSpeedToBlocksPerSecond(double rawSpeed) {
        if (rawSpeed <= 0.0) {
            return 0.0;
        }
        return rawSpeed * 43.17;
    }

    /**
     * Non-positive strengths skip the curve, and negative curve results are floored at 0. A
     * strength of 0.7 gives about 2.89 blocks.
     */
    private double jumpStrengthToBlocks(double jumpStrength) {
        if (jumpStrength <= 0.0) {
            return 0.0;
        }

        // Jump height in blocks:
        // y = -0.1817584952x^3 + 3.689713992x^2 + 2.128599134x - 0.343930367
        double blocks = (-0.1817584952 * Math.pow(jumpStrength, 3))
                + (3.689713992 * Math.pow(jumpStrength, 2))
                + (2.128599134 * jumpStrength)
                - 0.343930367;
        return Math.max(0.0, blocks);
    }

    /**
     * Maps value linearly onto 0..1 between low and high and clamps beyond them. Health 22.5 with
     * bounds 15 and 30 scores 0.5, and health 35 scores 1. A range whose high is not above low
     * returns a neutral 0.5 instead of dividing by zero or by a negative span.
     */
    private double score(double value, double low, double high) {
        if (high <= low) {
            return 0.5;
        }
        return clamp((value - low) / (high - low), 0.0, 1.0);
    }

    private double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Carries both the raw stats and the derived scores, so the command can show each value beside
     * its bar.
     */
    public record MountWorth(
            String type,
            double maxHealth,
            double movementSpeed,
            double speedBlocksPerSecond,
            double jumpStrength,
            double jumpBlocks,
            double healthScore,
            double speedScore,
            double jumpScore,
            double multiplier,
            double bonus,
            BigDecimal worth,
            boolean tamed,
            boolean chested
    ) {
        /**
         * Used for anything that cannot be appraised: the type is upper-cased, every number is
         * zero and worth is 0.00 at scale 2.
         */
        static MountWorth empty(String type) {
            return new MountWorth(type.toUpperCase(Locale.ROOT), 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                    BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP), false, false);
        }
    }
}
