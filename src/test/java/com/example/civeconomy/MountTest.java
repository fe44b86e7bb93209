/*
 * Checks the /mount appraisal card and the MountValueService scoring behind it, using StandIn
 * mounts spawned with health, speed and jump. Each test starts with Alice as an operator and Bob
 * without permissions. Some tests edit config.yml and reload it, and others set config values
 * directly to show that appraisal reads them on every call.
 */
package com.example.civeconomy;

import static com.example.civeconomy.StandIn.assertShows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Mount;

class MountTest {
    @TempDir
    Path folder;
    StandIn server;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(folder);
        server.run("join Alice op", "join Bob");
    }

    /**
     * One worth per entity, in spawn order, which lets the tests index mounts by their position in
     * the world's entity list.
     */
    private List<String> worths() {
        return server.console().world().getEntities().stream()
                .map(entity -> server.plugin().mountValues().appraise(entity).worth().toPlainString()).toList();
    }

    @Test
    void mountCardShowsStatsBonusesAndWorthAndReloadRereadsConfig() throws Exception {
        String out = server.run("spawn Alice HORSE 22.5 0.225 0.7 tamed", "as Alice /mount");
        // The horse's 250.0 base times the multiplier of 0.950 is 237.50, and the bonuses add 25,
        // giving 262.50, shown as 2 GP 6 SP 2.5 CP.
        assertShows(out, "Mount Appraisal » Horse", "Worth 2 GP 6 SP 2.5 CP  •  Multiplier 0.950x",
                "Health 22.5 HP / 11.3 hearts [■■■■■■■■■■] 50%", "Speed  9.7 blocks/sec  (raw 0.225)", "Jump   2.9 blocks  (raw 0.700)",
                "Tamed yes  •  Chested no  •  Bonuses 2 SP 5 CP");

        Path config = server.file("config.yml").toPath();
        Files.writeString(config, Files.readString(config).replace("\n    HORSE: 250.0", "\n    HORSE: 500.0"));
        out = server.run("as Alice /mount reload", "as Alice /mount stats");
        // After the reload the base is 500.0, so 500 × 0.950 + 25 = 500, shown as 5 GP.
        assertShows(out, "[Alice] Mount value config reloaded.", "Worth 5 GP  •");
    }

    @Test
    void scoringRules() {
        server.run("spawn Alice DONKEY 15 0.16875 0 tamed chested", "spawn Alice MULE 15 0.1125 0.4", "spawn Alice CAMEL 40 0.16875 0",
                "spawn Alice HORSE 5 0.05 0", "spawn Alice LLAMA 30 0.3375 1.0", "spawn Alice TRADER_LLAMA 15 0.1125 0.4 chested");
        // Jump 0 scores 0.45 for donkeys, mules and camels only; stats outside the ranges clamp to 0..1.
        assertEquals(List.of("287.50", "137.50", "337.50", "137.50", "337.50", "212.50"), worths());
        List<Entity> mounts = server.console().world().getEntities();
        MountValueService.MountWorth camel = server.plugin().mountValues().appraise(mounts.get(2));
        // The camel scores 1.0 for health and 0.25 for speed, jump 0 gives it 0.45, and its bonus
        // is 100.
        assertEquals(List.of(1.0, 0.25, 0.45, 100.0), List.of(camel.healthScore(), camel.speedScore(), camel.jumpScore(), camel.bonus()));

        // A value set directly on the config changes the next appraisal with no reload. The weak
        // horse goes from 137.50 to 500.00 at base weight 3 and to 87.50 at −1.
        server.plugin().getConfig().set("mount-values.formula.base-weight", 3.0);
        assertEquals("500.00", worths().get(3));
        server.plugin().getConfig().set("mount-values.formula.base-weight", -1.0);
        assertEquals("87.50", worths().get(3));
    }

    @Test
    void onlyTheRiddenOrViewedMountIsFound() {
        World world = server.console().world();
        // This horse is added straight to the entity list, neither ridden nor looked at, so /mount
        // must not pick it.
        world.getEntities().add(new Mount(EntityType.HORSE, new Location(world, 0.5, 64.0, -2.5), 30.0, 0.3, 0.8, false));
        String out = server.run("/mount", "as Alice /mount", "spawn Alice COW 20 0.2 0", "as Alice /mount stats",
                "as Bob /mount reload");
        assertShows(out, "[console] Only players can inspect mounts in-world.",
                "[Bob] You do not have permission to reload mount values.");
        // Alice gets the "Look at a horse" hint twice, once with only the untouched horse present
        // and once with only a cow added.
        assertEquals(2, out.split("Look at a horse").length - 1);

        out = server.run("spawn Alice HORSE 30 0.3 0.8", "spawn Alice MULE 20 0.2 0.5 ride", "as Alice /mount");
        // The ridden mule is chosen even though a horse was also spawned.
        assertShows(out, "Mount Appraisal » Mule");

        server.plugin().getConfig().set("mount-values.enabled", false);
        // With mount values disabled, /mount refuses before looking for a mount.
        assertShows(server.run("as Alice /mount"), "[Alice] Mount values are disabled in config.yml.");
    }
}
