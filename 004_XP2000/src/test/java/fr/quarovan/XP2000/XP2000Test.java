/*
 * Checks the get and yes commands and the config-backed messages by typing console lines at a
 * fresh server for each test, where Steve is made an op and Bob is not. start keeps the enable
 * output in started before making Steve an op. type clears the shared console buffer, so each call
 * returns only the output of its own lines. The config test calls start again to restart over the
 * same folder.
 */
package fr.quarovan.XP2000;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs this build (target/classes) on the stand-in server; Steve is made an op, Bob is not.
 */
public class XP2000Test
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private Server server;
    private String started;

    @Before
    public void start() throws Exception
    {
        console.reset();
        server = new Server(folder.getRoot(), new PrintStream(console, true, "UTF-8"));
        server.load(new File("target/classes"));
        started = console.toString("UTF-8");
        type("op Steve");
    }

    private String type(String... lines) throws Exception
    {
        console.reset();
        for (String line : lines) {
            server.type(line);
        }
        return console.toString("UTF-8");
    }

    @Test
    public void levelFiftyNotice() throws Exception
    {
        // started holds what enabling printed, captured before type reset the buffer.
        assertThat(started, containsString("§6[XP2000] Enabled"));
        assertThat(type("xp 50L Steve"), containsString("[Steve] §6Congratulations!! You're able to use \"xp2000 get\"!!!"));
        // From 50, one more level gives 51, which does not bring the notice back.
        assertThat(type("xp 1L Steve"), not(containsString("Congratulations")));
    }

    @Test
    public void getTellsEligibilityAndChangesNothing() throws Exception
    {
        // At level 0 get refuses; at 63 it offers 63 / 50 = 1 block and, with no state line
        // printed, changes nothing.
        assertThat(type("Steve: /xp2000 get"), containsString("[Steve] §cYou're not at level 50+"));
        type("xp 63L Steve");
        String out = type("Steve: /xp2000 get");
        assertThat(out, containsString("[Steve] §aYou're eligible to get 1 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!"));
        assertThat(out, not(containsString("Steve: level")));
    }

    @Test
    public void yesTradesFiftyLevelsForOneBlock() throws Exception
    {
        // yes trades without a prior get: 63 − 50 leaves 13 with one block.
        String out = type("xp 63L Steve", "Steve: /xp2000 yes");
        assertThat(out, containsString("[Steve] §aYour item had been credited\nSteve: level 13, inventory [0=DIAMOND_BLOCK x1]"));
        assertThat(type("Steve: /xp2000 yes"), containsString("[Steve] §cYou're not at level 50+"));
        // With a full inventory the block does not fit and the levels stay.
        type("give Steve diamond_block 2303", "xp 50L Steve");
        assertThat(type("Steve: /xp2000 yes"), not(containsString("Steve: level")));
        // Bob is not an op, so he is refused both commands even at level 60.
        out = type("xp 60L Bob", "Bob: /xp2000 yes", "Bob: /xp2000 get");
        assertThat(out, containsString("[Bob] §cYou don't have permission to use this command\n[Bob] §cYou don't have permission to use this command"));
    }

    @Test
    public void versionAnswersBothFormsAndOtherCommandsPassThrough() throws Exception
    {
        String out = type("Steve: /xp2000 version", "Steve: /xp2000 ver", "Steve: /help");
        assertThat(out, containsString("[Steve] §lThis Server is actually using XP2000 v1.2\n[Steve] §lThis Server is actually using XP2000 v1.2"));
        assertThat(out, containsString("[Steve] Unknown command. Type \"/help\" for help."));
    }

    @Test
    public void messagesComeFromTheConfigWrittenOnFirstUse() throws Exception
    {
        File config = new File(folder.getRoot(), "plugins/XP2000/config.yml");
        // Enabling writes no config; the first get writes it, with the messages under Strings.
        assertFalse(config.exists());
        type("Steve: /xp2000 get");
        String yaml = new String(Files.readAllBytes(config.toPath()), UTF_8);
        assertThat(yaml, containsString("Strings:\n  Player get in level 50:"));
        // After the edit, start restarts over the same folder, and the refusal comes from the
        // file's text.
        Files.write(config.toPath(), yaml.replace("You're not at level 50+", "Come back at level 50").getBytes(UTF_8));
        start();
        assertThat(type("Steve: /xp2000 get"), containsString("[Steve] §cCome back at level 50"));
    }
}
