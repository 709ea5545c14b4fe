/*
 * Drives the plug-in end to end: start builds a server over the temporary folder, run feeds it
 * console lines and captures what they print, and file reads the balances file. Calling start
 * again inside a test builds a second server over the same folder, so balances must come back from
 * disk as after a restart.
 */
package plug.translistenereng;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

// Each test runs the plug-in as the stand-in server loads it from plugin.yml, over a temporary folder.
class TransListenerEngTest {

    @TempDir
    File dir;
    File variables;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StandInServer server;

    @BeforeEach
    void start() throws Exception {
        // The server puts the data folder at plugins/ plus the name from plugin.yml, so this path
        // only matches while that name is TransListenerEng.
        variables = new File(dir, "plugins/TransListenerEng/DMoney/variables.txt");
        server = new StandInServer(dir, new PrintStream(out, true));
    }

    // Sends console lines and returns what they printed.
    String run(String... lines) throws Exception {
        // Clearing first keeps only the output of these lines, not of earlier calls or of
        // enabling.
        out.reset();
        for (String line : lines) {
            server.line(line);
        }
        // Normalising separators lets the expected strings use \n on any platform.
        return out.toString().replace(System.lineSeparator(), "\n");
    }

    List<String> file() throws Exception {
        return Files.readAllLines(variables.toPath());
    }

    @Test
    void enableCreatesTheFileAndLoadsAnExistingOne() throws Exception {
        // The server built in start has already enabled the plug-in, so the file must exist before
        // any line is sent.
        assertTrue(variables.isFile());
        // The non-numeric balance is expected to load as 0, and the line without the separator
        // must not stop loading.
        Files.write(variables.toPath(), List.of("Alex_Balance == 42", "Bad_Balance == x", "junk"));
        start();
        assertEquals("Alex balance : 42\nBad balance : 0\n", run("dmoney Alex", "dmoney Bad"));
    }

    @Test
    void joinWritesANewPlayerWithZeroAndKeepsAKnownOne() throws Exception {
        run("join Steve");
        assertEquals(List.of("Steve_Balance == 0"), file());
        run("dmoney set Steve 7", "join Steve");
        assertEquals(List.of("Steve_Balance == 7"), file());
    }

    @Test
    void ownBalanceForAPlayerAndANicknameAskedOfTheConsole() throws Exception {
        // The server drops the leading slash before lookup, and messages to a player carry its
        // name in brackets.
        assertEquals("[Steve] Steve balance: 0\n", run("join Steve", "Steve: /dmoney"));
        assertEquals("Please enter player's nickname to see their balance.\n", run("dmoney"));
    }

    @Test
    void othersBalanceForConsoleAndOpButNotAPlainPlayer() throws Exception {
        run("dmoney set Steve 3", "join Alex", "op Alex", "join Bob");
        assertEquals("Steve balance : 3\n[Alex] Steve balance : 3\n"
                + "[Bob] You don't have permission to see others' balance.\n",
                run("dmoney Steve", "Alex: dmoney Steve", "Bob: dmoney Steve"));
    }

    @Test
    void setGiveAndTakeChangeTheBalanceAndTheFile() throws Exception {
        // Traced: set gives 10, give adds 5 for 15, taking 20 stops at 0, and taking -4 adds 4.
        assertEquals("Steve's balance set to 10\n"
                + "added 5 toSteve's balance. New balance: 15\n"
                + "From Steve's balance was taken 20money. New Balance: 0\n"
                + "From Steve's balance was taken -4money. New Balance: 4\n",
                run("dmoney set Steve 10", "dmoney give Steve 5", "dmoney take Steve 20", "dmoney take Steve -4"));
        assertEquals(List.of("Steve_Balance == 4"), file());
    }

    @Test
    void economyErrorsChangeNothing() throws Exception {
        assertEquals("Use: /dmoney give Nickname Amount\n"
                + "Please enter a valid amount.\n"
                + "Amount can't less than 0.\n"
                + "[Bob] You don't have permission to change the economy.\n",
                run("dmoney give Steve", "dmoney give Steve x", "dmoney give Steve -1",
                        "join Bob", "Bob: dmoney set Bob 100"));
        // Only the join wrote a line; the rejected commands left Bob at 0 and added no entry for
        // Steve.
        assertEquals(List.of("Bob_Balance == 0"), file());
    }

    @Test
    void restartReadsTheBalancesBack() throws Exception {
        run("dmoney set Steve 8", "join Alex");
        start();
        assertEquals("Steve balance : 8\nAlex balance : 0\n", run("dmoney Steve", "dmoney Alex"));
    }
}
