/*
 * Three quality tiers, each tied to the lowercase name used in config text.
 */
package com.example.civeconomy;

public enum ItemQuality {
    CRUDE("crude"),
    FINE("fine"),
    MASTER("master");

    private final String configName;

    ItemQuality(String configName) {
        this.configName = configName;
    }

    public String configName() {
        return configName;
    }

    /**
     * Input is trimmed and lowercased, so " Fine " gives FINE. Null or unmatched text returns the
     * fallback.
     */
    public static ItemQuality fromText(String text, ItemQuality fallback) {
        if (text == null) {
            return fallback;
        }
        String normalized = text.trim().toLowerCase();
        for (ItemQuality quality : values()) {
            if (quality.configName.equals(normalized)) {
                return quality;
            }
        }
        return fallback;
    }
}
