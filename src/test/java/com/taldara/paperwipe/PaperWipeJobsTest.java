/*
 * Drives every plug-in job end to end through a test server, one test a job. Each test writes
 * settings with configure or players.yml with start, then sends command lines as the console or as
 * joined players and checks two things: the chat lines returned and the files the plug-in writes
 * in its data folder. Settings only take effect when written before start or before a reload.
 * ticks advances scheduled work such as confirmation expiry and batched server wipes, and click
 * answers the clickable parts of a prompt.
 */
package com.taldara.paperwipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** One test a job, each driven through the commands the plug-in registers. */
class PaperWipeJobsTest extends ServerTestSupport {

    /**
     * Alex has a value in every category so that each wipe step has something to reset, and his
     * fixed UUID keys the pending and exemption files; Bob is an operator and sends the player-run
     * commands.
     */
    private static final String ALEX = """
            Alex:
              uuid: %s
              inventory: [DIAMOND, STONE]
              armor: [DIAMOND_HELMET]
              offhand: SHIELD
              enderchest: [BREAD]
              level: 12
              exp: 0.5
              total-experience: 300
              statistics: {JUMP: 40, MINE_BLOCK: {STONE: 12}, KILL_ENTITY: {ZOMBIE: 3}}
              effects: [SPEED, POISON]
              health: 7
              max-health: 30
              food: 3
              saturation: 1
              exhaustion: 2
              advancements: {story/mine_stone: [get_stone]}
            Bob:
              op: true
            """.formatted(ALEX_UUID);

    /**
     * The labels of the six native categories in the order result messages list them; tests append
     * Economy only where they configure commands for it.
     */
    private static final String ALL = "Inventory, Ender chest, XP and statistics, Potion effects, "
            + "Health and hunger, Advancements";

    @Test
    void startWritesTheDefaultFilesAndRegistersTheCommands() throws Exception {
        // With null no players.yml is written; the test checks that the bundled config.yml and
        // messages.yml are copied into a fresh data folder.
        start(null);

        assertTrue(Files.exists(data("config.yml")));
        assertTrue(Files.exists(data("messages.yml")));
        assertEquals("[PaperWipe] Configuration reloaded.", run(console(), "paperwipe reload"));
        // Both root labels reach the same reload, and a leading slash on the typed line is
        // accepted.
        assertEquals("[PaperWipe] Configuration reloaded.", run(console(), "/pw reload"));
    }

    @Test
    void wipeOfAnOnlinePlayerResetsEveryCategory() throws Exception {
        // The {player} placeholder is filled with the resolved name, so typing alex still yields
        // "balance of Alex".
        configure("config.yml", "CATEGORIES.ECONOMY.COMMANDS", List.of("say balance of {player} reset"));
        start(ALEX);
        server.join("alex");

        String sent = run(console(), "pw alex");

        assertTrue(sent.contains("[Server] balance of Alex reset"), sent);
        assertTrue(sent.endsWith("[PaperWipe] Wiped Alex: " + ALL + ", Economy."), sent);
        // An audit line names the actor, the job type and the target, then lists the ok, failed
        // and queued categories, with none for an empty list.
        assertTrue(read("logs/wipe-history.log").contains("actor=CONSOLE type=PAPERWIPE target=Alex ok=["
                + ALL + ", Economy] failed=[none] queued=[none]"));
        // Stopping the server makes it write players.yml, and values are read back as strings to
        // check their exact stored form.
        YamlConfiguration players = stopAndReadPlayers();
        for (String emptied : List.of("inventory", "armor", "enderchest", "effects", "advancements.story/mine_stone")) {
            assertEquals(List.of(), players.getStringList("Alex." + emptied), emptied);
        }
        // Offhand and statistics are removed as keys rather than set to empty values.
        assertFalse(players.contains("Alex.offhand"));
        assertFalse(players.contains("Alex.statistics"));
        assertEquals("0", players.getString("Alex.level", null));
        assertEquals("0.0", players.getString("Alex.exp", null));
        assertEquals("0", players.getString("Alex.total-experience", null));
        // Health is restored to max-health, so 30 gives 30.0 rather than 20; food and saturation
        // go to 20 and exhaustion to zero.
        assertEquals("30.0", players.getString("Alex.health", null));
        assertEquals("20", players.getString("Alex.food", null));
        assertEquals("20.0", players.getString("Alex.saturation", null));
        assertEquals("0.0", players.getString("Alex.exhaustion", null));
    }

    @Test
    void wipeOfAnOfflinePlayerIsQueuedAndAppliedOnJoin() throws Exception {
        // Alex is never joined here, so the wipe is queued instead of applied.
        start(ALEX);

        String sent = run(console(), "pw Alex");

        assertTrue(sent.endsWith("[PaperWipe] Alex is offline: " + ALL + " will be wiped when they next join."), sent);
        YamlConfiguration pending = YamlConfiguration.loadConfiguration(data("pending-wipes.yml").toFile());
        // Queued categories are stored under the player's UUID with underscored enum names, and
        // Economy is absent because it has no commands configured.
        assertEquals(List.of("INVENTORY", "ENDERCHEST", "XP_STATS", "POTION_EFFECTS", "HEALTH_HUNGER", "ADVANCEMENTS"),
                pending.getStringList(ALEX_UUID));

        // Joining applies the queue, tells the player which categories were wiped and removes the
        // UUID from pending-wipes.yml.
        Player alex = server.join("Alex");

        assertEquals(List.of("[PaperWipe] A wipe queued while you were offline was applied: " + ALL + "."),
                alex.received());
        assertEquals(0, alex.getInventory().getContents().length);
        assertFalse(read("pending-wipes.yml").contains(ALEX_UUID));
    }

    @Test
    void playerWipeWaitsForTheConfirmClick() throws Exception {
        // A 1s timeout is 20 server ticks, which ticks(20) below uses up.
        configure("config.yml", "CONFIRMATION.PAPERWIPE-REQUIRE-CONFIRM", true,
                "CONFIRMATION.PAPERWIPE-TIMEOUT", "1s");
        start(ALEX);
        Player alex = server.join("Alex");
        Player bob = server.join("Bob");

        String prompt = run(bob, "pw Alex");
        // Each prompt carries clickable parts shown as <callback>; index 0 is Confirm and index 1
        // is the cancel part.
        assertTrue(prompt.startsWith("[PaperWipe] Wipe all data of Alex? [Confirm] <"), prompt);
        assertEquals("[PaperWipe] Wipe cancelled.", click(bob, prompt, 1));
        // After a cancel the Confirm part answers with nothing, and Alex keeps both items.
        assertEquals("", click(bob, prompt, 0));
        assertEquals(2, alex.getInventory().getContents().length);

        prompt = run(bob, "pw Alex");
        ticks(20);
        // Expiry is announced as the last line Bob receives.
        assertEquals("[PaperWipe] The wipe confirmation expired.", bob.received().get(bob.received().size() - 1));
        assertEquals("", click(bob, prompt, 0));
        assertEquals(2, alex.getInventory().getContents().length);

        prompt = run(bob, "pw Alex");
        // Only a third prompt, confirmed inside its window, wipes the inventory.
        assertTrue(click(bob, prompt, 0).startsWith("[PaperWipe] Wiped Alex: "));
        assertEquals(0, alex.getInventory().getContents().length);
    }

    @Test
    void exemptToggles() throws Exception {
        start(ALEX);

        assertEquals("[PaperWipe] Alex is now exempt from wipes.", run(console(), "pw exempt Alex"));
        YamlConfiguration exemptions = YamlConfiguration.loadConfiguration(data("exemptions.yml").toFile());
        // Exemptions keep the UUID under EXEMPT and the last known name under NAMES; toggling
        // again removes both.
        assertEquals(List.of(ALEX_UUID), exemptions.getStringList("EXEMPT"));
        assertEquals("Alex", exemptions.getString("NAMES." + ALEX_UUID, null));

        assertEquals("[PaperWipe] Alex is no longer exempt from wipes.", run(console(), "pw exempt Alex"));
        exemptions = YamlConfiguration.loadConfiguration(data("exemptions.yml").toFile());
        assertEquals(List.of(), exemptions.getStringList("EXEMPT"));
        assertFalse(exemptions.contains("NAMES." + ALEX_UUID));
    }

    @Test
    void reloadAppliesTheChangedConfigOrReportsTheError() throws Exception {
        start(ALEX);
        // Before any custom wipe is configured, the pwcustom root is not registered at all.
        assertEquals("Unknown command: /pwcustom", run(console(), "pwcustom rank Alex"));

        configure("config.yml", "CUSTOM-WIPES.rank.COMMANDS", List.of("say rank of {player} reset"));
        // The reload registers pwcustom from the new CUSTOM-WIPES entry without a restart.
        assertEquals("[PaperWipe] Configuration reloaded.", run(console(), "pw reload"));
        assertTrue(run(console(), "pwcustom rank Alex").contains("[Server] rank of Alex reset"));

        Files.writeString(data("config.yml"), "GENERAL: [broken");
        // pwreload is a root of its own; invalid YAML makes the reload report failure.
        assertEquals("[PaperWipe] Reload failed, see the console for details.", run(console(), "pwreload"));
    }

    @Test
    void serverWipeFromTheConsoleWipesEveryoneButTheExemptInBatches() throws Exception {
        start(numberedPlayers(151));
        // P0 is exempt, so the wipe targets 150 of the 151 players, all of them offline.
        run(console(), "pw exempt P0");

        assertTrue(run(console(), "serverwipe").contains("Run /serverwipe confirm within 30s to proceed."));
        assertEquals("[PaperWipe] Server wipe confirmed, wiping every player...", run(console(), "serverwipe confirm"));
        // One tick is not enough for 150 targets, so the work is spread over ticks and completes
        // on the second.
        ticks(1);
        assertFalse(String.join("\n", console().received()).contains("Server wipe complete"));
        ticks(1);

        // Offline players count both as wiped and as queued, which gives 150 and 150.
        assertTrue(console().received().contains("[PaperWipe] Server wipe complete: 150 wiped, "
                + "150 queued for their next join, 0 with failures, 1 exempt."));
        String log = read("logs/wipe-history.log");
        assertTrue(log.contains("actor=CONSOLE type=SERVERWIPE START targets=150 exempt=1"));
        assertTrue(log.contains("actor=CONSOLE type=SERVERWIPE COMPLETE wiped=150 queued=150 failed=0 exempt=1"));
        YamlConfiguration pending = YamlConfiguration.loadConfiguration(data("pending-wipes.yml").toFile());
        // One entry per non-exempt player, so P0 has none.
        assertEquals(150, pending.getKeys(false).size());
    }

    @Test
    void serverWipeFromAPlayerStartsOnTheConfirmClick() throws Exception {
        start(ALEX);
        Player alex = server.join("Alex");
        Player bob = server.join("Bob");

        // The first prompt expires (600 ticks) while the second is pending; only the second window counts.
        run(bob, "serverwipe");
        ticks(300);
        // The second prompt replaces the first: 300 plus 300 ticks reach the first one's 30s
        // window but leave the second only half used.
        String prompt = run(bob, "serverwipe");
        ticks(300);
        assertFalse(bob.received().contains("[PaperWipe] The server wipe confirmation expired."));
        assertEquals("[PaperWipe] Server wipe confirmed, wiping every player...", click(bob, prompt, 0));
        // With both players online, a single tick finishes the wipe and nothing is queued.
        ticks(1);

        assertTrue(bob.received().contains("[PaperWipe] Server wipe complete: 2 wiped, "
                + "0 queued for their next join, 0 with failures, 0 exempt."));
        assertEquals(0, alex.getInventory().getContents().length);

        // A typed confirm uses the window up, so a later click on the same prompt starts no second wipe.
        prompt = run(bob, "serverwipe");
        run(bob, "serverwipe confirm");
        ticks(1);
        assertEquals("[PaperWipe] Nothing to confirm. Run /serverwipe first.", click(bob, prompt, 0));
    }

    @Test
    void customWipeRunsItsCommandsForTheResolvedPlayer() throws Exception {
        // LABEL replaces the key rank in result messages; without it, as in the next test, the key
        // itself is shown.
        configure("config.yml", "CUSTOM-WIPES.rank.LABEL", "Rank reset",
                "CUSTOM-WIPES.rank.COMMANDS", List.of("say rank of {player} reset"));
        start(ALEX);

        String sent = run(console(), "pwcustom rank alex");

        // The custom command's output comes before the result line.
        assertEquals("[Server] rank of Alex reset\n[PaperWipe] Ran custom wipe Rank reset on Alex.", sent);
        assertTrue(read("logs/wipe-history.log").contains("actor=CONSOLE type=CUSTOM target=Alex wipe=rank result=OK"));
    }

    @Test
    void customWipeCommandsComeAndGo() throws Exception {
        // Promotion adds the bare label rankreset on top of the namespaced paperwipe:rank and
        // paperwipe:rankreset.
        configure("config.yml", "CUSTOM-WIPES.rank.PROMOTE-TO-COMMAND", "rankreset",
                "CUSTOM-WIPES.rank.COMMANDS", List.of("say rank of {player} reset"));
        start(ALEX);

        for (String line : List.of("paperwipe:rank Alex", "rankreset Alex", "paperwipe:rankreset Alex")) {
            assertTrue(run(console(), line).endsWith("[PaperWipe] Ran custom wipe rank on Alex."), line);
        }
        // With no paths, configure writes back the bundled defaults, so the reload drops the rank
        // wipe and every label it added.
        configure("config.yml");
        run(console(), "pw reload");
        assertEquals("Unknown command: /rankreset", run(console(), "rankreset Alex"));
        assertEquals("Unknown command: /paperwipe:rank", run(console(), "paperwipe:rank Alex"));

        configure("config.yml", "CUSTOM-WIPES.kit.PROMOTE-TO-COMMAND", "kitreset");
        run(console(), "pw reload");
        server.stop();
        // Stopping clears the plugin instance and unregisters the commands the last reload added.
        assertNull(PaperWipePlugin.get());
        assertEquals("Unknown command: /kitreset", run(console(), "kitreset Alex"));
        assertEquals("Unknown command: /paperwipe:kit", run(console(), "paperwipe:kit Alex"));
    }

    @Test
    void tabCompletionOffersPlayersAndPermittedWipes() throws Exception {
        // Custom wipes with empty command lists still register and show up in completion.
        configure("config.yml", "CUSTOM-WIPES.rank.COMMANDS", List.of(), "CUSTOM-WIPES.kit.COMMANDS", List.of());
        // Carol may run full wipes and the kit custom wipe only.
        start(ALEX + "Carol:\n  permissions: [paperwipe.full.wipe, paperwipe.custom.kit]\n");
        server.join("Alex");
        server.join("Bob");
        Player carol = server.join("Carol");

        // The console sees the literal subcommands first, then the online players in join order.
        assertEquals(List.of("exempt", "reload", "Alex", "Bob", "Carol"), server.complete(console(), "pw "));
        // Carol lacks the exempt and reload subcommands; the prefix a matches Alex regardless of
        // case.
        assertEquals(List.of("Alex"), server.complete(carol, "pw a"));
        assertEquals(List.of("Bob"), server.complete(console(), "paperwipe:kit b"));
        assertEquals(List.of("rank", "kit"), server.complete(console(), "pwcustom "));
        // Custom wipe names are filtered by the sender's per-wipe permission.
        assertEquals(List.of("kit"), server.complete(carol, "pwcustom "));
    }
}
