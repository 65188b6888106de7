/*
 * Runs the plug-in end to end and checks the printed transcript; the add-and-redeem tests also
 * read the Codes table directly over JDBC. A test calls configure before run, because the plug-in
 * reads config.yml while it is enabled. The MySQL case needs the coderedeem database and user on
 * localhost:3306. Setting twiceAtOnce before run makes two redemptions of one code race, so the
 * test can check that only one succeeds.
 */
package net.priroria.cr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plug-in in the stand-in server, each test in a folder of its own, and types its commands. */
class CodeRedeemTest {
    @TempDir
    Path dir;

    /** When set, each /redeem is typed twice at once, and both lookups end before either reaches the server thread. */
    private boolean twiceAtOnce;

    private String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread tester = Thread.currentThread();
        // There are two parties: the hand-offs back to the server thread from the two doubled
        // /redeem lookups meet here, and the barrier then resets for the next pair.
        CyclicBarrier lookups = new CyclicBarrier(2);
        new Server(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8)) {
            @Override
            public boolean dispatchCommand(CommandSender sender, String commandLine) {
                // The line is dispatched a second time only when the first dispatch returned true
                // and the line starts with redeem, so redeem x runs twice in one server task and
                // give player1 diamond 1 runs once.
                return super.dispatchCommand(sender, commandLine) && (!twiceAtOnce || !commandLine.startsWith("redeem") || super.dispatchCommand(sender, commandLine));
            }
            @Override
            public void runTask(Plugin owner, Runnable task) {
                try {
                    // Tasks that the tester thread schedules through runAndWait, such as onEnable
                    // and each typed line, skip the barrier; only hand-offs from other threads
                    // wait for a partner.
                    if (twiceAtOnce && Thread.currentThread() != tester)
                        lookups.await(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    // If no partner arrives within ten seconds, the timeout is rethrown unchecked
                    // to the caller of runTask.
                    throw new IllegalStateException(e);
                }
                super.runTask(owner, task);
            }
        }.run(new StringReader(String.join("\n", lines)));
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Writes config.yml before the start; the MariaDB database and user are those that .ci/run creates. */
    private void configure(String engine, String pass) throws Exception {
        Path folder = Files.createDirectories(dir.resolve("plugins/CodeRedeem"));
        // The password is quoted so that an empty one stays a string, and the vip commands use
        // %player% more than once.
        Files.writeString(folder.resolve("config.yml"), "Database: {engine: " + engine + ", host: localhost, port: 3306, db: coderedeem,"
                + " user: coderedeem, pass: '" + pass + "', file: codes.db}\n"
                + "Commands: {other: ['say %player%'], vip: ['give %player% diamond 1', 'msg %player% thanks %player%']}\n");
    }

    @Test
    void startOnSqliteWritesSettingsAndDatabase() throws Exception {
        // With no configure call, the settings are the defaults copied from the jar, and they must
        // lead to a SQLite file named codes.db.
        assertTrue(run().contains("CONSOLE: §aSuccessfully connected to the database!"));
        for (String file : new String[] {"config.yml", "lang.yml", "codes.db"})
            assertTrue(Files.exists(dir.resolve("plugins/CodeRedeem/" + file)), file);
    }

    @Test
    void addListAndRedeemOnSqlite() throws Exception {
        configure("SQLite", "");
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/CodeRedeem/codes.db"))) {
            addListAndRedeem(db);
        }
    }

    @Test
    void addListAndRedeemOnMysql() throws Exception {
        configure("MySQL", "coderedeem");
        try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/coderedeem", "coderedeem", "coderedeem")) {
            // The MySQL database outlives each test, so any old table is dropped and the
            // single-row checks below start empty.
            db.createStatement().executeUpdate("DROP TABLE IF EXISTS Codes");
            addListAndRedeem(db);
        }
    }

    private void addListAndRedeem(Connection db) throws Exception {
        String added = run("/code add vip", "/code list");
        ResultSet row = db.createStatement().executeQuery("SELECT Code, Type FROM Codes");
        assertTrue(row.next());
        String code = row.getString(1);
        // The code is four groups of four capital letters or digits joined by hyphens, such as
        // AB12-CD34-EF56-GH78; the type typed as vip is stored as VIP.
        assertTrue(code.matches("[A-Z0-9]{4}(-[A-Z0-9]{4}){3}"), code);
        assertEquals("VIP", row.getString(2));
        assertFalse(row.next());
        assertTrue(added.endsWith("CONSOLE: The code was added.\n"
                + "CONSOLE: §e---------§b§oList of available codes§e---------\n"
                + "CONSOLE: §b" + code + " §e--- §eType: §bVIP\n"
                + "CONSOLE: §e-------------------------------------\n"), added);

        twiceAtOnce = true;
        // With doubling on, these two lines make four attempts on one code, the first in lower
        // case. Exactly one attempt succeeds and runs the vip commands, which the stub prints as
        // run by CONSOLE; the other three are refused.
        String redeemed = run("player1 /redeem " + code.toLowerCase(), "player1 /redeem " + code);
        assertTrue(redeemed.endsWith("player1: Code redeemed!\n"
                + "CONSOLE ran /give player1 diamond 1\n"
                + "CONSOLE ran /msg player1 thanks player1\n"
                + "player1: That code is not valid.\n".repeat(3)), redeemed);
        assertFalse(db.createStatement().executeQuery("SELECT Code FROM Codes").next());
    }

    @Test
    void startThatCannotConnectDisablesThePlugin() throws Exception {
        // Each row holds the engine, the password and the expected message: an unknown engine,
        // then MySQL with a wrong password.
        String[][] starts = {{"Oracle", "", "Please specify a valid database engine."},
                {"MySQL", "wrong", "Make sure the details provided are correct!"}};
        for (String[] start : starts) {
            configure(start[0], start[1]);
            String output = run("/code list");
            // The stub server prints the refusal line once the plug-in has disabled itself.
            assertTrue(output.contains(start[2]) && output.contains("/code is refused: CodeRedeem is disabled."), output);
            assertFalse(output.contains("Successfully connected"), output);
        }
    }

    @Test
    void mistakesGiveTheirMessages() throws Exception {
        // The lines are a console /redeem, a player /redeem without a code, a player's /code list
        // without permission, and /code add with an extra word; each call whose onCommand returns
        // false is followed by its plugin.yml usage.
        String output = run("/redeem x", "player1 /redeem", "player1 /code list", "/code add vip now");
        assertTrue(output.endsWith("CONSOLE: Only players can redeem codes.\n"
                + "CONSOLE: /redeem <code>\n"
                + "player1: Invalid command!\n"
                + "player1: /redeem <code>\n"
                + "player1: /code list | /code add <type>\n"
                + "CONSOLE: Invalid command!\n"
                + "CONSOLE: /code list | /code add <type>\n"), output);
    }
}
