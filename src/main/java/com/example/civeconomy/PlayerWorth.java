/*
 * Pairs a player name with a monetary worth as a record.
 */
package com.example.civeconomy;

import java.math.BigDecimal;

public record PlayerWorth(String playerName, BigDecimal worth) {
}
