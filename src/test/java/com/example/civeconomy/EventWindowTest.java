/*
 * Checks the /civevent command and the weekly event window that decides whether the economy is
 * open. The tests write window settings into the plugin config, reload the window service and ask
 * it directly. Times are built relative to the current UTC time, so the results do not depend on
 * when a test runs. The tests cover forced open and closed modes against the schedule, wrapping
 * and all-day windows, listed days, and refusals.
 */
package com.example.civeconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventWindowTest {
    /**
     * Lists all seven days, for the tests that are only about time of day.
     */
    private static final List<DayOfWeek> EVERY_DAY = List.of(DayOfWeek.values());

    @TempDir
    Path folder;

    private StandIn server;

    /** Configures a UTC window from now+startHours to now+endHours on the days, reloads it, and asks if it is open. */
    private boolean window(List<DayOfWeek> days, long startHours, long endHours) {
        // Truncating to minutes makes LocalTime.toString print HH:mm. plusHours wraps around
        // midnight, so at 00:30 a start of -1 hours gives 23:30.
        LocalTime now = LocalTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MINUTES);
        return window(days, now.plusHours(startHours).toString(), now.plusHours(endHours).toString());
    }

    private boolean window(List<DayOfWeek> days, String start, String end) {
        server.plugin().getConfig().set("event-window.timezone", "UTC");
        server.plugin().getConfig().set("event-window.days", days.stream().map(DayOfWeek::name).toList());
        server.plugin().getConfig().set("event-window.start-time", start);
        server.plugin().getConfig().set("event-window.end-time", end);
        // New settings take effect only after reload, and isEconomyOpen is read after it.
        server.plugin().eventWindow().reload();
        return server.plugin().eventWindow().isEconomyOpen();
    }

    @Test
    void statusFollowsForcedModeAndWeeklyWindow() throws Exception {
        server = new StandIn(folder);
        // A window around now makes auto mode report open.
        window(EVERY_DAY, -1, 1);
        assertEquals("[console] Civilisation event window is open (auto mode).", server.run("/civevent status"));

        // A forced state beats the window and survives a reload of the schedule.
        assertTrue(server.run("/civevent Stop").contains("now forced closed"));
        window(EVERY_DAY, -1, 1);
        // The earlier Stop was typed in mixed case, so subcommands match whatever their case; the
        // forced state closes the economy even though the window is open.
        assertTrue(server.run("/civevent status").endsWith("is closed (closed mode)."));

        // This window has not started yet, which closes auto mode, so the open reported next can
        // only come from the forced start.
        window(EVERY_DAY, 1, 2);
        // run takes several lines at once, and the status text comes last, hence endsWith.
        assertTrue(server.run("/civevent start", "/civevent status").endsWith("is open (open mode)."));
        assertTrue(server.run("/civevent auto", "/civevent status").endsWith("is closed (auto mode)."));
    }

    @Test
    void scheduleRules() throws Exception {
        server = new StandIn(folder);
        // Near midnight, -1 and 1 hours still bracket now because the window then wraps; at 00:30,
        // for example, the window runs from 23:30 to 01:30.
        assertTrue(window(EVERY_DAY, -1, 1), "window around now");
        assertFalse(window(EVERY_DAY, 1, 2), "window later on");
        // Start after end (wraps past midnight) for most hours of the day; the answer holds either way.
        assertTrue(window(EVERY_DAY, -1, -2), "wrapping window, now after its start");
        assertFalse(window(EVERY_DAY, 1, -1), "wrapping window, now between its end and start");
        assertTrue(window(EVERY_DAY, 3, 3), "equal start and end: all day");
        DayOfWeek today = LocalDate.now(ZoneOffset.UTC).getDayOfWeek();
        // Only tomorrow is listed, so even a window around now stays closed.
        assertFalse(window(List.of(today.plus(1)), -1, 1), "today not listed");
        // Open from 23:59:59 to 23:59:58 the next day: now is in the hours after midnight of the listed day.
        assertTrue(window(List.of(today.minus(1)), "23:59:59", "23:59:58"), "past midnight of yesterday's window");
        assertFalse(window(List.of(today), "23:59:59", "23:59:58"), "today's window not started");
    }

    @Test
    void refusesNonOpsAndWrongArguments() throws Exception {
        server = new StandIn(folder);
        server.run("join Bob");
        // The permission is checked before the argument count.
        assertEquals("[Bob] You do not have permission to manage the event window.", server.run("as Bob /civevent"));
        // Bob's refused start must leave the mode unchanged, which the final check confirms as
        // auto.
        server.run("as Bob /civevent start");
        // A missing subcommand, an extra argument and an unknown word each get the usage line.
        for (String line : List.of("/civevent", "/civevent start now", "/civevent open")) {
            assertEquals("[console] Usage: /civevent <status|start|stop|auto>", server.run(line), line);
        }
        assertTrue(server.run("/civevent status").endsWith("(auto mode)."));
    }
}
