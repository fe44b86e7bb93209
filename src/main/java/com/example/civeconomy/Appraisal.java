/*
 * Holds appraised money per category name; a category missing from the map reads as zero, and the
 * total sums every stored value.
 */
package com.example.civeconomy;

import java.math.BigDecimal;
import java.util.Map;

public record Appraisal(Map<String, BigDecimal> categories) {
    public BigDecimal category(String category) {
        return categories.getOrDefault(category, BigDecimal.ZERO);
    }

    public BigDecimal total() {
        BigDecimal total = BigDecimal.ZERO;

        for (BigDecimal value : categories.values()) {
            total = total.add(value);
        }

        return total;
    }
}
