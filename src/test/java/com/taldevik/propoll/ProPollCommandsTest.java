/*
 * Each test gets a fresh StubServer over its own JUnit temp folder and loads the plug-in from
 * target/classes, so config.yml starts absent unless a test writes it before calling enable again.
 * run and tick empty the captured output first, so each return value holds only what that step
 * printed. Poll time is counted in scheduler ticks at 20 a second, so a 60-second poll ends on
 * tick 1200. Votes and the running flag are static state in VariablesAndLists that outlives one
 * test, which restore clears after each.
 */
package com.taldevik.propoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.stub.StubServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ProPoll in the stand-in server as it loads the plug-in: plugin.yml from the built classes,
 * then ProPollCommands and onEnable. The server prints broadcasts, player messages ("[name] ...")
 * and console output to System.out, which each test reads.
 */
class ProPollCommandsTest {

    /**
     * The console gets this line bare, while a player gets it after "PP » Usage: ", as the last
     * test checks.
     */
    private static final String USAGE = "/propoll <duration|info|reload|help>";

    @TempDir
    File folder;
    /**
     * Kept so that restore can give JUnit and later tests the real console back.
     */
    private final PrintStream systemOut = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StubServer server;

    @BeforeEach
    void enable() throws Exception {
        System.setOut(new PrintStream(out, true));
        // The constructor registers this server through Bukkit.setServer, so the plug-in's static
        // Bukkit calls reach this test's server.
        server = new StubServer(folder);
        // Reads plugin.yml and the classes from the build output, so the main code must be
        // compiled before these tests run.
        server.load(new File("target/classes"));
    }

    @AfterEach
    void restore() {
        System.setOut(systemOut);
        // A test that fails mid-poll must not leave its poll to the next one.
        VariablesAndLists.pollRunning = false;
        // These collections are static and outlive this test instance.
        VariablesAndLists.yesVotes.clear();
        VariablesAndLists.noVotes.clear();
    }

    private String run(String line) {
        // Without the reset, the returned text would also hold the output of earlier steps.
        out.reset();
        server.run(line);
        return out.toString();
    }

    private String tick(int ticks) {
        out.reset();
        // Each call moves the clock one tick and runs the delayed tasks that are due, so n calls
        // stand for n/20 seconds.
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
        return out.toString();
    }

    private Path config() {
        // StubServer.load gives the plug-in plugins/<name> below the temp folder as its data
        // folder.
        return folder.toPath().resolve("plugins/ProPoll/config.yml");
    }

    @Test
    void enableWritesConfigWithHeaderAndDefaultDuration() throws Exception {
        String config = Files.readString(config());
        // The header is written as comment lines, each prefixed with "# ".
        assertTrue(config.startsWith("# Version 1.0 Important: Unit of 'PollDuration' is seconds.\n"), config);
        assertTrue(config.contains("PollDuration: 60"), config);
    }

    @Test
    void enableKeepsDurationAlreadyInConfig() throws Exception {
        Files.writeString(config(), "ProPoll:\n  CreatePoll:\n    PollDuration: 5\n");
        // Enabling again on a new server makes onEnable find the file written just above, instead
        // of an absent one.
        enable();
        assertTrue(Files.readString(config()).contains("PollDuration: 5"));
        assertTrue(run("propoll info").contains("Poll duration: 5 seconds."));
    }

    @Test
    void playerPollEndsAfterDurationWithCountsAndYes() {
        run("op alice");
        String start = run("as alice poll Is it fun?");
        assertTrue(start.contains("PP » Is it fun?\n"), start);
        assertTrue(start.contains("Vote for yes with /vyes\nVote for no with /vno\n"), start);
        run("as alice vyes");
        run("as bob vyes");
        run("as carol vno");
        // The poll starts at tick 0 with a delay of 60 * 20 = 1200 ticks, so after 1199 ticks it
        // is not yet due and the next tick ends it.
        assertFalse(tick(60 * 20 - 1).contains("The poll is over!"));
        String end = tick(1);
        assertTrue(end.contains("The question was: Is it fun?\n"), end);
        // Two yes votes (alice, bob) against one no (carol) give the yes result checked next.
        assertTrue(end.contains("Votes for Yes: 2\nVotes for No: 1\n"), end);
        assertTrue(end.contains("The result is yes."), end);
    }

    @Test
    void consolePollEndsEqualWhenNobodyVotes() {
        assertTrue(run("poll Who wins?").contains("PP » Who wins?\n"));
        // Nobody voted, so the counts are 0 and 0 and the result is equal.
        String end = tick(60 * 20);
        assertTrue(end.contains("Votes for Yes: 0\nVotes for No: 0\n"), end);
        assertTrue(end.contains("The result is equal ..."), end);
    }

    @Test
    void vyesCountsOnceAPollAndAgainInTheNextPoll() {
        run("poll First?");
        assertEquals("[alice] PP » Success! You voted for yes!\n", run("as alice vyes"));
        // A second vote from the same player is refused whether it is for yes or for no.
        assertEquals("[alice] PP » Failure! You can't vote twice!\n", run("as alice vyes"));
        assertEquals("[alice] PP » Failure! You can't vote twice!\n", run("as alice vno"));
        // Ending the first poll is what lets alice vote again in the second one.
        assertTrue(tick(60 * 20).contains("Votes for Yes: 1\nVotes for No: 0\n"));
        run("poll Second?");
        assertEquals("[alice] PP » Success! You voted for yes!\n", run("as alice vyes"));
        // Lets the second poll end, so no poll is left running when the test finishes.
        tick(60 * 20);
    }

    @Test
    void vnoCountsOnceAPollAndNoWins() {
        run("poll Rain?");
        assertEquals("[bob] PP » Success! You voted for no!\n", run("as bob vno"));
        assertEquals("[bob] PP » Failure! You can't vote twice!\n", run("as bob vno"));
        assertEquals("[bob] PP » Failure! You can't vote twice!\n", run("as bob vyes"));
        run("as alice vyes");
        run("as carol vno");
        String end = tick(60 * 20);
        assertTrue(end.contains("Votes for Yes: 1\nVotes for No: 2\n"), end);
        assertTrue(end.contains("The result is no."), end);
    }

    @Test
    void refusals() {
        String denied = "PP » Failure! You don't have enough permissions to use this command!\n";
        // bob was never made an operator, so both commands are refused.
        assertEquals("[bob] " + denied, run("as bob poll Hi?"));
        assertEquals("[bob] " + denied, run("as bob propoll info"));
        run("op alice");
        assertEquals("[alice] PP » Usage: /poll <Question>\n", run("as alice poll"));
        // The console gets the usage line without the "PP » " prefix.
        assertEquals("/poll <Question>\n", run("poll"));
        String noPoll = "PP » Failure! There is no poll active you can vote for!\n";
        assertEquals("[alice] " + noPoll, run("as alice vyes"));
        assertEquals("[alice] " + noPoll, run("as alice vno"));
        assertEquals("You can't vote via console!\n", run("vyes"));
        assertEquals("You can't vote via console!\n", run("vno"));
        run("poll Hi?");
        assertEquals("[alice] PP » Failure! A poll is already running!\n", run("as alice poll Again?"));
        assertEquals("A poll is already running!\n", run("poll Again?"));
        // Ends the "Hi?" poll started above.
        tick(60 * 20);
    }

    @Test
    void durationIsSavedAndUsedByTheNextPoll() throws Exception {
        run("op alice");
        assertEquals("[alice] PP » Success! Changed pollduration to 2.\n", run("as alice propoll duration 2"));
        assertTrue(Files.readString(config()).contains("PollDuration: 2"));
        run("poll Short?");
        // With a duration of 2 seconds, the poll is due after 2 * 20 = 40 ticks, so 39 ticks are
        // not enough.
        assertFalse(tick(2 * 20 - 1).contains("The poll is over!"));
        assertTrue(tick(1).contains("The poll is over!"));

        assertEquals("[alice] PP » Usage: /propoll duration <Value>\n", run("as alice propoll duration"));
        assertEquals("/propoll duration <Value>\n", run("propoll duration"));
        // "soon" is not a number; StubServer.dispatch catches the exception from onCommand, sends
        // this line, then prints the exception, so only the start of the output is compared.
        assertTrue(run("propoll duration soon").startsWith("An internal error occurred while performing this command\n"));
        assertEquals("Changed pollduration to 3.\n", run("propoll duration 3"));
        assertTrue(Files.readString(config()).contains("PollDuration: 3"));
    }

    @Test
    void reloadReadsConfigEditedByHand() throws Exception {
        run("op alice");
        // The file is changed while the plug-in runs; only the reload command makes it read the
        // new value.
        Files.writeString(config(), "ProPoll:\n  CreatePoll:\n    PollDuration: 7\n");
        assertEquals("[alice] PP » Success! Reloaded config.yml!\n", run("as alice propoll reload"));
        // contains is used because info prints more than one line.
        assertTrue(run("as alice propoll info").contains("[alice] Poll duration: 7 seconds.\n"));
        assertEquals("Reloaded config.yml!\n", run("propoll reload"));
    }

    @Test
    void infoShowsVersionAndDuration() {
        String info = run("propoll info");
        assertTrue(info.contains("Version: 1.0\n"), info);
        assertTrue(info.contains("Poll duration: 60 seconds.\n"), info);
    }

    @Test
    void helpListsTheCommands() {
        run("op alice");
        assertTrue(run("propoll help").contains("/propoll duration <Value> - Sets the duration of a poll.\n"));
        // A player's help line has no " - " between the usage and its description, unlike the
        // console's.
        assertTrue(run("as alice propoll help").contains("[alice] /propoll duration <Value> Sets the duration of a poll.\n"));
    }

    @Test
    void propollWithoutOrWithUnknownSubcommandShowsUsage() {
        assertEquals(USAGE + "\n", run("propoll"));
        // An unknown subcommand gets the same usage line as no subcommand at all.
        assertEquals(USAGE + "\n", run("propoll list"));
        run("op alice");
        assertEquals("[alice] PP » Usage: " + USAGE + "\n", run("as alice propoll"));
        assertEquals("[alice] PP » Usage: " + USAGE + "\n", run("as alice propoll list"));
    }
}
