/*
 * Decides whether the economy is open by checking the current time in a configured zone against
 * listed weekdays and a daily start and end time. An in-memory override can force the window open
 * or closed instead. The constructor calls reload once, and reload must run again after a config
 * change. An invalid timezone, time or day name throws during reload.
 */
package com.example.civeconomy;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public final class EventWindowService {
    private final CivEconomyPlugin plugin;
    private ZoneId zoneId;
    private EnumSet<DayOfWeek> days;
    private LocalTime startTime;
    private LocalTime endTime;
    /**
     * Kept only in memory, and reload leaves it as it is. A new service starts in AUTO.
     */
    private OverrideMode overrideMode = OverrideMode.AUTO;

    public EventWindowService(CivEconomyPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        this.zoneId = ZoneId.of(plugin.getConfig().getString("event-window.timezone", "Europe/London"));
        this.days = readDays(plugin.getConfig().getStringList("event-window.days"));
        this.startTime = LocalTime.parse(plugin.getConfig().getString("event-window.start-time", "18:00"));
        this.endTime = LocalTime.parse(plugin.getConfig().getString("event-window.end-time", "00:00"));
    }

    public boolean isEconomyOpen() {
        return switch (overrideMode) {
            case OPEN -> true;
            case CLOSED -> false;
            case AUTO -> isInsideConfiguredWindow(ZonedDateTime.now(zoneId));
        };
    }

    public String statusText() {
        String state = isEconomyOpen() ? "open" : "closed";
        return "Civilisation event window is " + state + " (" + overrideMode.name().toLowerCase(Locale.ROOT) + " mode).";
    }

    public void forceOpen() {
        this.overrideMode = OverrideMode.OPEN;
    }

    public void forceClosed() {
        this.overrideMode = OverrideMode.CLOSED;
    }

    public void automatic() {
        this.overrideMode = OverrideMode.AUTO;
    }

    private boolean isInsideConfiguredWindow(ZonedDateTime now) {
        // The hours before the end of a window that wraps past midnight belong to the day it
        // started on. With days=[FRIDAY] and 22:00–02:00, the window runs Friday 22:00 until
        // Saturday 02:00.
        LocalTime current = now.toLocalTime();
        DayOfWeek day = endTime.isBefore(startTime) && current.isBefore(endTime) ? now.getDayOfWeek().minus(1) : now.getDayOfWeek();
        if (!days.contains(day)) {
            return false;
        }

        // Equal start and end times open the whole day on every listed day.
        if (startTime.equals(endTime)) {
            return true;
        }
        // Normal window: the start is inclusive and the end exclusive, so with 18:00–23:00 the
        // moment 23:00 is already closed.
        if (startTime.isBefore(endTime)) {
            return !current.isBefore(startTime) && current.isBefore(endTime);
        }
        // Wrapping window: open from the start until midnight, or from midnight until the end.
        // With the defaults 18:00–00:00 nothing is before 00:00, so the window runs from 18:00 to
        // the end of that same day.
        return !current.isBefore(startTime) || current.isBefore(endTime);
    }

    /**
     * DayOfWeek.valueOf throws IllegalArgumentException on an unknown name. An empty list defaults
     * to Friday, Saturday and Sunday.
     */
    private EnumSet<DayOfWeek> readDays(List<String> rawDays) {
        EnumSet<DayOfWeek> parsed = EnumSet.noneOf(DayOfWeek.class);
        for (String rawDay : rawDays) {
            parsed.add(DayOfWeek.valueOf(rawDay.toUpperCase(Locale.ROOT)));
        }
        if (parsed.isEmpty()) {
            parsed.add(DayOfWeek.FRIDAY);
            parsed.add(DayOfWeek.SATURDAY);
            parsed.add(DayOfWeek.SUNDAY);
        }
        return parsed;
    }

    private enum OverrideMode {
        AUTO,
        OPEN,
        CLOSED
    }
}
