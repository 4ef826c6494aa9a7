/*
 * Checks the rules and error paths behind the jobs: alias roots, startup with a broken config,
 * duration parsing, partial and failed outcomes, refusals, merging of queued wipes, rules for
 * answering a server wipe confirmation, fallback prompts and logging switches. Each test rewrites
 * config.yml or messages.yml from the bundled defaults with configure, then starts the server or
 * reloads, and checks the replies and files. Because configure always starts from the bundled
 * file, each call sets only the paths it names.
 */
package com.taldara.paperwipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the jobs rest on. */
class PaperWipeRulesTest extends ServerTestSupport {

    /**
     * Alex has one item to wipe, Bob is an operator, and Carol holds only the full-wipe
     * permission, so custom wipes are refused to her.
     */
    private static final String PLAYERS = """
            Alex:
              uuid: %s
              inventory: [DIAMOND]
            Bob:
              op: true
            Carol:
              permissions: [paperwipe.full.wipe]
            """.formatted(ALEX_UUID);

    /**
     * The config keys of the native categories use hyphens, unlike the underscored names stored in
     * pending-wipes.yml.
     */
    private static final List<String> NATIVE = List.of("INVENTORY", "ENDERCHEST", "XP-STATS", "POTION-EFFECTS",
            "HEALTH-HUNGER", "ADVANCEMENTS");

    @Test
    void aliasSettingNamesTheSecondRoot() throws Exception {
        // The alias takes the place of pw rather than adding to it.
        configure("config.yml", "GENERAL.ALIAS", "wipe");
        start(PLAYERS);

        assertEquals("[PaperWipe] Configuration reloaded.", run(console(), "wipe reload"));
        assertEquals("Unknown command: /pw", run(console(), "pw reload"));
    }

    @Test
    void configThatIsNotYamlLeavesThePluginDisabled() throws Exception {
        // The broken file already exists, so load does not copy the bundled default over it and
        // the failed read leaves the plugin disabled with none of its commands registered.
        Files.createDirectories(data(""));
        Files.writeString(data("config.yml"), "GENERAL: [broken");
        start(PLAYERS);

        assertNull(PaperWipePlugin.get());
        assertEquals("Unknown command: /pwreload", run(console(), "pwreload"));
    }

    @Test
    void timeoutsAcceptSecondsMinutesHoursOrABareNumber() throws Exception {
        start(PLAYERS);
        // Durations trims and lowercases, so " 2M " gives 2 × 60 = 120; blank, soon, 5d and 1.5m
        // fail the pattern and fall back to 30s.
        Map<String, Long> seconds = Map.of("45", 45L, "30s", 30L, "5m", 300L, "1h", 3600L, " 2M ", 120L,
                "", 30L, "soon", 30L, "5d", 30L, "1.5m", 30L);
        for (Map.Entry<String, Long> timeout : seconds.entrySet()) {
            configure("config.yml", "CONFIRMATION.SERVERWIPE-TIMEOUT", timeout.getKey());
            run(console(), "pw reload");
            assertTrue(run(console(), "serverwipe").contains("within " + timeout.getValue() + "s to proceed"),
                    timeout.getKey());
        }
    }

    @Test
    void wipeOutcomesAreReportedAsPartialFailedOrNotFound() throws Exception {
        // The second command is unknown, so Economy fails while the native categories succeed, and
        // the result is a partial wipe.
        configure("config.yml", "CATEGORIES.ECONOMY.COMMANDS", List.of("say ok", "nosuchcommand {player}"));
        start(PLAYERS);
        server.join("Alex");

        assertTrue(run(console(), "pw Alex").endsWith("[PaperWipe] Wiped Alex in part. Done: Inventory, Ender chest, "
                + "XP and statistics, Potion effects, Health and hunger, Advancements. Failed: Economy."));
        // The unknown-command reply is the second-to-last console line, just before the result
        // message.
        assertEquals("Unknown command: /nosuchcommand", console().received().get(console().received().size() - 2));

        List<Object> settings = new ArrayList<>(List.of("CATEGORIES.ECONOMY.COMMANDS", List.of("nosuchcommand {player}")));
        // With all native categories disabled only the failing Economy runs, so nothing succeeds
        // and the result becomes a failure.
        NATIVE.forEach(category -> settings.addAll(List.of("CATEGORIES." + category + ".ENABLED", false)));
        configure("config.yml", settings.toArray());
        run(console(), "pw reload");
        assertTrue(run(console(), "pw Alex").endsWith("[PaperWipe] Could not wipe Alex: Economy."));

        // Nobody has never joined, so the name resolves to no player.
        assertEquals("[PaperWipe] No player named Nobody is known to this server.", run(console(), "pw Nobody"));
    }

    @Test
    void customWipeRefusals() throws Exception {
        // say already belongs to the server, which is why the promoted label cannot be claimed.
        configure("config.yml", "CUSTOM-WIPES.rank.PROMOTE-TO-COMMAND", "say",
                "CUSTOM-WIPES.rank.COMMANDS", List.of("say rank of {player} reset"));
        start(PLAYERS);
        Player carol = server.join("Carol");

        assertEquals("[PaperWipe] No custom wipe named nope.", run(console(), "pwcustom nope Alex"));
        assertEquals("[PaperWipe] No player named Nobody is known to this server.",
                run(console(), "pwcustom rank Nobody"));
        // Carol's full-wipe permission does not cover the rank custom wipe under either label.
        assertEquals("[PaperWipe] You do not have permission to do that.", run(carol, "pwcustom rank Alex"));
        assertEquals("[PaperWipe] You do not have permission to do that.", run(carol, "paperwipe:rank Alex"));
        // Both zero and two arguments give the usage line under the label that was typed.
        assertEquals("[PaperWipe] Usage: /paperwipe:rank <player>", run(console(), "paperwipe:rank"));
        assertEquals("[PaperWipe] Usage: /paperwipe:rank <player>", run(console(), "paperwipe:rank Alex Bob"));
        // The promoted label belongs to the server's own say, so the wipe keeps only paperwipe:rank.
        assertEquals("[Server] hi", run(console(), "say hi"));
        assertEquals("Unknown command: /paperwipe:say", run(console(), "paperwipe:say Alex"));
    }

    @Test
    void storesMergeQueuedWipesAndSkipMalformedExemptions() throws Exception {
        Files.createDirectories(data(""));
        // The malformed entry sits beside Alex's UUID, so Alex starts out exempt and the exemption
        // still loads.
        Files.writeString(data("exemptions.yml"), "EXEMPT: [not-a-uuid, " + ALEX_UUID + "]\n");
        configure("config.yml", "CATEGORIES.ENDERCHEST.ENABLED", false);
        start(PLAYERS);

        // Exemption does not stop a wipe of a single named player: the first run queues every
        // category but ENDERCHEST, and the second every one but INVENTORY.
        run(console(), "pw Alex");
        configure("config.yml", "CATEGORIES.INVENTORY.ENABLED", false);
        run(console(), "pw reload");
        run(console(), "pw Alex");

        YamlConfiguration pending = YamlConfiguration.loadConfiguration(data("pending-wipes.yml").toFile());
        // The two queues merge into all six categories in their usual order.
        assertEquals(List.of("INVENTORY", "ENDERCHEST", "XP_STATS", "POTION_EFFECTS", "HEALTH_HUNGER", "ADVANCEMENTS"),
                pending.getStringList(ALEX_UUID));
        assertEquals("[PaperWipe] Alex is no longer exempt from wipes.", run(console(), "pw exempt Alex"));
        // Saving after the toggle writes back only valid UUIDs, so the malformed entry is dropped
        // too.
        assertEquals("EXEMPT: []\n", read("exemptions.yml"));
    }

    @Test
    void serverWipeConfirmationsAreAnsweredAsTheCodeSays() throws Exception {
        // A zero timeout lets the confirmation expire as soon as any time has passed, which the
        // short sleep below ensures.
        configure("config.yml", "CONFIRMATION.SERVERWIPE-TIMEOUT", "0");
        start(PLAYERS + numberedPlayers(100));

        assertEquals("[PaperWipe] Nothing to confirm. Run /serverwipe first.", run(console(), "serverwipe confirm"));
        run(console(), "serverwipe");
        Thread.sleep(5);
        assertEquals("[PaperWipe] The server wipe confirmation expired.", run(console(), "serverwipe confirm"));
        // An expired confirmation is used up, so a second confirm finds nothing.
        assertEquals("[PaperWipe] Nothing to confirm. Run /serverwipe first.", run(console(), "serverwipe confirm"));

        configure("config.yml");
        run(console(), "pw reload");
        run(console(), "serverwipe");
        run(console(), "serverwipe confirm");
        ticks(1);
        // While batches are still running, a new server wipe is refused; 103 is the three named
        // players plus the 100 numbered ones.
        assertEquals("[PaperWipe] A server wipe is already in progress.", run(console(), "serverwipe"));
        ticks(1);
        assertTrue(console().received().get(console().received().size() - 1).contains("Server wipe complete: 103"));
    }

    @Test
    void promptsWithoutTwoBracketedPartsFallBack() throws Exception {
        configure("config.yml", "CONFIRMATION.PAPERWIPE-REQUIRE-CONFIRM", true);
        // The player-wipe prompt has only one bracketed part and the server-wipe prompt has none,
        // so neither can offer clickable parts.
        configure("messages.yml", "PAPERWIPE.CONFIRM-PROMPT", "Sure? [yes]", "SERVERWIPE.CONFIRM-PROMPT", "Sure?");
        start(PLAYERS);
        Player alex = server.join("Alex");
        Player bob = server.join("Bob");

        // Without a usable prompt the player wipe runs at once, and the server wipe falls back to
        // a typed confirm.
        assertTrue(run(bob, "pw Alex").startsWith("[PaperWipe] Wiped Alex: "));
        assertEquals(0, alex.getInventory().getContents().length);

        assertTrue(run(bob, "serverwipe").contains("Run /serverwipe confirm within 30s to proceed."));
        assertEquals("[PaperWipe] Server wipe confirmed, wiping every player...", run(bob, "serverwipe confirm"));
    }

    @Test
    void loggingSwitchesKeepLinesOutOfTheFile() throws Exception {
        // With logging off, nothing is written to the log file.
        configure("config.yml", "LOGGING.ENABLED", false);
        start(PLAYERS);
        run(console(), "pw Alex");
        assertFalse(Files.exists(data("logs/wipe-history.log")));

        // configure starts from the bundled defaults again, so logging is back on here and only
        // writing to the file is off.
        configure("config.yml", "LOGGING.LOG-TO-FILE", false);
        run(console(), "pw reload");
        run(console(), "pw Alex");
        assertFalse(Files.exists(data("logs/wipe-history.log")));

        configure("config.yml");
        run(console(), "pw reload");
        run(console(), "pw Alex");
        assertTrue(Files.exists(data("logs/wipe-history.log")));
    }
}
