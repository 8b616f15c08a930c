/*
 * Drives the compiled plug-in together with PermissionsEx through scripted console lines and
 * checks the printed text, with Alex holding the XP2000 nodes written to the PermissionsEx config
 * and Bob holding none. start builds a fresh server over the temporary folder and returns what
 * enabling printed. type resets the shared console buffer, runs each line and returns only the
 * output of those lines, so each assertion sees just its own step. Every test must call start
 * before type, because type uses the server that start creates.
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.tehkode.permissions.bukkit.PermissionsEx;

/**
 * Runs this build (target/classes) with the PermissionsEx stand-in on the stand-in server, where Alex is no op but
 * holds the nodes below and Bob holds none.
 */
public class XP2000Test
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private Server server;

    /**
     * permissionsExFirst picks the enable order, since the server enables plug-ins in the order of
     * the files it is given.
     */
    private String start(boolean permissionsExFirst) throws Exception
    {
        File pexConfig = new File(folder.getRoot(), "plugins/PermissionsEx/config.yml");
        pexConfig.getParentFile().mkdirs();
        // Alex gets the buy, yes, version and level-50 nodes; Bob is not in this config, so he
        // holds none.
        Files.write(pexConfig.toPath(), ("users:\n  Alex:\n    permissions: [XP2000.buy, XP2000.yes, XP2000.version, XP2000.level50]\n").getBytes(UTF_8));
        // Finds PermissionsEx where its class was loaded from on the test classpath, so it can be
        // loaded as a plug-in beside target/classes.
        File pex = new File(PermissionsEx.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File own = new File("target/classes");
        console.reset();
        server = new Server(folder.getRoot(), new PrintStream(console, true, "UTF-8"));
        server.load(permissionsExFirst ? new File[] { pex, own } : new File[] { own, pex });
        return console.toString("UTF-8");
    }

    private String type(String... lines) throws Exception
    {
        console.reset();
        for (String line : lines)
        {
            server.type(line);
        }
        return console.toString("UTF-8");
    }

    @Test
    public void enablingBroadcastsAndLinksPermissionsExWhicheverStartsFirst() throws Exception
    {
        // Both enable orders run, each on a new server over the same folder, so the link to
        // PermissionsEx must not depend on which plug-in is enabled first.
        for (boolean permissionsExFirst : new boolean[] { true, false })
        {
            assertThat(start(permissionsExFirst), containsString("§6[XP2000] Enabled"));
            String out = type("Alex: /xp2000 version", "Bob: /xp2000 version");
            assertThat(out, containsString("[Alex] §lThis Server is actually using XP2000 v1.5"));
            assertThat(out, containsString("[Bob] §cYou don't have permission to use this command"));
        }
    }

    @Test
    public void levelFiftyNoticeGoesOnlyToHoldersOfItsNode() throws Exception
    {
        start(true);
        // Both players reach level 50, but only Alex holds XP2000.level50, so only he is
        // congratulated.
        String out = type("xp 50L Alex", "xp 50L Bob");
        assertThat(out, containsString("[Alex] §6Congratulations!! You're able to use \"xp2000 buy\"!!!"));
        assertThat(out, not(containsString("[Bob] §6Congratulations")));
    }

    @Test
    public void buyThenYesTradesFiftyLevelsPerBlockAtTheCurrentLevel() throws Exception
    {
        start(true);
        // 137 levels buy 137 / 50 = 2 blocks; yes takes 2 × 50 = 100 levels, leaving 37.
        String out = type("xp 137L Alex", "Alex: /xp2000 buy", "Alex: /xp2000 yes");
        assertThat(out, containsString("[Alex] §aYou're eligible to get 2 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!"));
        assertThat(out, containsString("[Alex] §aYour items had been credited\nAlex: level 37, inventory [0=DIAMOND_BLOCK x2]"));
        // From 37, 113 more gives 150, where buy offers 3 blocks; dropping to 60 before yes makes
        // the trade use the level found at yes: 1 block for 50 levels, leaving 10 and 3 blocks in
        // all.
        assertThat(type("xp 113L Alex", "Alex: /xp2000 buy", "xp -90L Alex", "Alex: /xp2000 yes"), containsString("Alex: level 10, inventory [0=DIAMOND_BLOCK x3]"));
        // One of the two blocks fits in the inventory; the other is paid back in levels.
        out = type("give Alex diamond_block 2300", "xp 110L Alex", "Alex: /xp2000 buy", "Alex: /xp2000 yes");
        // From 10, 110 more gives 120; two blocks cost 100 levels, and the block that does not fit
        // returns 50, so 120 − 100 + 50 = 70.
        assertThat(out, containsString("credited\nAlex: level 70, inventory [0=DIAMOND_BLOCK x64"));
        // Being an op gets Steve past the permission check with no nodes; at level 0 he then fails
        // the level rule.
        assertThat(type("op Steve", "Steve: /xp2000 buy"), containsString("[Steve] §cYou're not at level 50+"));
    }

    @Test
    public void sellThenYesTradesTheHeldBlocksForLevels() throws Exception
    {
        start(true);
        // Three held blocks sell for 3 × 50 = 150 levels and leave the inventory empty.
        String out = type("op Steve", "give Steve diamond_block 3", "Steve: /xp2000 sell", "Steve: /xp2000 yes");
        assertThat(out, containsString("[Steve] §aYou're eligible to get 150 Levels"));
        assertThat(out, containsString("[Steve] §aYour levels had been credited\nSteve: level 150, inventory []"));
        // With nothing in hand, sell asks for blocks instead of offering anything.
        assertThat(type("Steve: /xp2000 sell"), containsString("[Steve] §6Take your diamond blocks in your hand and retype this command"));
        // The block added between sell and yes changes the inventory, so yes refuses and Steve
        // stays at 150 rather than 150 + 150 = 300.
        out = type("give Steve diamond_block 3", "Steve: /xp2000 sell", "give Steve diamond_block", "Steve: /xp2000 yes");
        assertThat(out, containsString("[Steve] §cYou don't keep your last inventory"));
        assertThat(out, not(containsString("level 300")));
        // Steve still holds the 4 unsold blocks; 124 more make 128, of which the 64 in hand sell
        // for 3200 levels, giving 150 + 3200 = 3350 and leaving the second stack.
        out = type("give Steve diamond_block 124", "Steve: /xp2000 sell", "Steve: /xp2000 yes");
        assertThat(out, containsString("Steve: level 3350, inventory [1=DIAMOND_BLOCK x64]"));
    }

    @Test
    public void yesWithNothingAskedOrFromAnotherPlayerSelectsNothing() throws Exception
    {
        start(true);
        // Steve has asked for nothing, so yes finds no pending action.
        assertThat(type("op Steve", "Steve: /xp2000 yes"), containsString("[Steve] §cAny action was selected"));
        // Steve's pending buy is his own: a yes from another op finds nothing and credits nothing.
        String out = type("xp 60L Steve", "Steve: /xp2000 buy", "op Bob", "Bob: /xp2000 yes");
        assertThat(out, containsString("[Bob] §cAny action was selected"));
        assertThat(out, not(containsString("credited")));
    }

    @Test
    public void versionAnswersBothFormsAndOtherCommandsPassThrough() throws Exception
    {
        start(true);
        // Both the long and the short form answer; /help is left uncancelled, so the server gives
        // its unknown-command reply.
        String out = type("op Steve", "Steve: /xp2000 version", "Steve: /xp2000 ver", "Steve: /help");
        assertThat(out, containsString("[Steve] §lThis Server is actually using XP2000 v1.5\n[Steve] §lThis Server is actually using XP2000 v1.5"));
        assertThat(out, containsString("[Steve] Unknown command. Type \"/help\" for help."));
    }

    @Test
    public void messagesComeFromTheConfigWrittenOnFirstUse() throws Exception
    {
        start(true);
        File config = new File(folder.getRoot(), "plugins/XP2000/config.yml");
        // Enabling writes no config; the first command writes it.
        assertFalse(config.exists());
        type("op Steve", "Steve: /xp2000 buy");
        String yaml = new String(Files.readAllBytes(config.toPath()), UTF_8);
        assertThat(yaml, containsString("Strings:\n  Player get in level 50:"));
        // Rewriting one message and restarting over the same folder shows that the text is read
        // back from the file.
        Files.write(config.toPath(), yaml.replace("You're not at level 50+", "Come back at level 50").getBytes(UTF_8));
        start(true);
        assertThat(type("op Steve", "Steve: /xp2000 buy"), containsString("[Steve] §cCome back at level 50"));
    }
}
