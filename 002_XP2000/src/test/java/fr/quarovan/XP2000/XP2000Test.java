/*
 * Checks the plug-in alone, with no permissions plug-in, by typing console lines at a server where
 * Steve is an op and Bob is not, then asserting on the printed text. The @Before method start
 * builds a fresh server over the temporary folder, keeps the enable output in started and then
 * makes Steve an op. type resets the shared console buffer, so each call returns only the output
 * of its own lines. The config test calls start a second time to restart over the same folder.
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
public class XP2000Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private Server server;
    private String started;

    @Before
    public void start() throws Exception {
        console.reset();
        server = new Server(folder.getRoot(), new PrintStream(console, true, "UTF-8"));
        server.load(new File("target/classes"));
        // Saved before type resets the buffer, so a test can still check the enable broadcast.
        started = console.toString("UTF-8");
        type("op Steve");
    }

    private String type(String... lines) throws Exception {
        console.reset();
        for (String line : lines) {
            server.type(line);
        }
        return console.toString("UTF-8");
    }

    @Test
    public void enablingBroadcastsVersionAndNonOpsRefused() throws Exception {
        assertThat(started, containsString("§6[XP2000] Enabled"));
        // Bob is not an op, so he is refused even for buy, before any level check.
        String out = type("Steve: /xp2000 version", "Steve: /xp2000 ver", "Bob: /xp2000 buy", "Steve: /help");
        assertThat(out, containsString("[Steve] §lThis Server is actually using XP2000 v1.3\n[Steve] §lThis Server is actually using XP2000 v1.3"));
        assertThat(out, containsString("[Bob] §cYou don't have permission to use this command"));
        assertThat(out, containsString("[Steve] Unknown command. Type \"/help\" for help."));
    }

    @Test
    public void levelFiftyNotice() throws Exception {
        assertThat(type("xp 50L Steve"), containsString("[Steve] §6Congratulations!! You're able to use \"xp2000 buy\"!!!"));
        // Only reaching level 50 brings the notice; going from 50 to 51 does not.
        assertThat(type("xp 1L Steve"), not(containsString("Congratulations")));
    }

    @Test
    public void buyThenYesTradesFiftyLevelsPerBlockAtTheCurrentLevel() throws Exception {
        // 137 levels buy 2 blocks at 50 levels each, leaving 37.
        String out = type("xp 137L Steve", "Steve: /xp2000 buy", "Steve: /xp2000 yes");
        assertThat(out, containsString("[Steve] §aYou're eligible to get 2 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!"));
        assertThat(out, containsString("[Steve] §aYour items had been credited\nSteve: level 37, inventory [0=DIAMOND_BLOCK x2]"));
        // At 37 buy is refused, and the yes just used leaves nothing pending.
        assertThat(type("Steve: /xp2000 buy"), containsString("[Steve] §cYou're not at level 50+"));
        assertThat(type("Steve: /xp2000 yes"), containsString("[Steve] §cAny action was selected"));
        // Steve, back at 37 + 100 = 137, asks to buy, but that pending action is his, so Bob's yes
        // finds nothing.
        out = type("op Bob", "xp 60L Bob", "xp 100L Steve", "Steve: /xp2000 buy", "Bob: /xp2000 yes");
        assertThat(out, containsString("[Bob] §cAny action was selected"));
        assertThat(out, not(containsString("credited")));
        // Steve asks again at 137, then drops to 57; yes trades at the level it finds, 1 block for
        // 50 levels, leaving 7 and 3 blocks in all.
        assertThat(type("Steve: /xp2000 buy", "xp -80L Steve", "Steve: /xp2000 yes"), containsString("Steve: level 7, inventory [0=DIAMOND_BLOCK x3]"));
        // One of the two blocks fits in the inventory; the other is paid back in levels.
        out = type("give Steve diamond_block 2300", "xp 113L Steve", "Steve: /xp2000 buy", "Steve: /xp2000 yes");
        // From 7, 113 more gives 120; two blocks cost 100 levels, and the one that does not fit
        // returns 50, so 120 − 100 + 50 = 70.
        assertThat(out, containsString("credited\nSteve: level 70, inventory [0=DIAMOND_BLOCK x64"));
    }

    @Test
    public void sellThenYesTradesTheHeldBlocksForLevels() throws Exception {
        // One held block sells for 50 levels.
        String out = type("give Steve diamond_block", "Steve: /xp2000 sell", "Steve: /xp2000 yes");
        assertThat(out, containsString("[Steve] §aYou're eligible to get 50 Levels"));
        // Reaching exactly 50 through the sale also fires the level change, so the congratulation
        // follows the credit.
        assertThat(out, containsString("[Steve] §aYour levels had been credited\n[Steve] §6Congratulations"));
        assertThat(out, containsString("Steve: level 50, inventory []"));
        assertThat(type("Steve: /xp2000 sell"), containsString("[Steve] §6Take your diamond blocks in your hand and retype this command"));
        // The block added after sell changes the inventory, so yes refuses and the level stays at
        // 50 rather than 200.
        out = type("give Steve diamond_block 3", "Steve: /xp2000 sell", "give Steve diamond_block", "Steve: /xp2000 yes");
        assertThat(out, containsString("[Steve] §cYou don't keep your last inventory"));
        assertThat(out, not(containsString("level 200")));
        // The 4 unsold blocks plus 124 make 128; the 64 in hand sell for 3200 levels, giving 50 +
        // 3200 = 3250, and the other 64 stay.
        out = type("give Steve diamond_block 124", "Steve: /xp2000 sell", "Steve: /xp2000 yes");
        assertThat(out, containsString("Steve: level 3250, inventory [1=DIAMOND_BLOCK x64]"));
    }

    @Test
    public void messagesComeFromTheConfigWrittenOnFirstUse() throws Exception {
        File config = new File(folder.getRoot(), "plugins/XP2000/config.yml");
        // Enabling writes no config; the first command writes it.
        assertFalse(config.exists());
        type("Steve: /xp2000 buy");
        String yaml = new String(Files.readAllBytes(config.toPath()), UTF_8);
        assertThat(yaml, containsString("Strings:\n  Player get in level 50:"));
        // Restarting through start over the same folder shows the edited message is read back from
        // the file.
        Files.write(config.toPath(), yaml.replace("You're not at level 50+", "Come back at level 50").getBytes(UTF_8));
        start();
        assertThat(type("Steve: /xp2000 buy"), containsString("[Steve] §cCome back at level 50"));
    }
}
