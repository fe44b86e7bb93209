/*
 * Enumerates exactly two sides, LEFT and RIGHT, with no further data or behavior.
 */
package com.example.civeconomy;

public enum TradeSide {
    LEFT,
    RIGHT
}
