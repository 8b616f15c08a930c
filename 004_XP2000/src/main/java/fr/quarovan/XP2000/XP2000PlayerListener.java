/*
 * Reacts to player level changes and to chat commands starting with "/xp2000". Each handler reads
 * its message texts from the plugin configuration under "Strings". If that section is absent, the
 * handler writes four default texts, saves the file, and then reads them back. The "get"
 * sub-command only reports whether an operator qualifies. The "yes" sub-command takes 50 levels
 * from a qualifying operator and hands over one item. Both handlers run at LOWEST priority, so
 * Bukkit calls them before listeners registered at higher priorities.
 */
package fr.quarovan.XP2000;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.inventory.ItemStack;

public class XP2000PlayerListener
        implements Listener
{
    /**
     * A single stack built once per listener and passed to every successful "yes" grant.
     */
    ItemStack item = new ItemStack(57);
    /**
     * Source of the configuration and of saveConfig for both handlers.
     */
    private XP2000 plugin;
    FileConfiguration config;
    /**
     * The text fields are shared by both handlers and each handler refreshes only the ones it uses.
     */
    public String levelFiftyText;
    /**
     * Only the "get" branch reads this. It is set by that branch or by any default-creation path
     * in the command handler.
     */
    public String eligibleText;
    public String blocksCreditedText;
    public String lowLevelText;

    public XP2000PlayerListener(XP2000 plugin)
    {
        this.plugin = plugin;
    }

    /**
     * Re-reads the configuration on every level change, not just at 50. The message goes out only
     * when the new level is exactly 50. A jump from 48 to 52 sends nothing, while dropping from 55
     * to 50 does send it.
     */
    @EventHandler(priority=EventPriority.LOWEST)
    public void onPlayerLevelChange(PlayerLevelChangeEvent event)
    {
        FileConfiguration config = this.plugin.getConfig();
        // Only the presence of the section is checked. Individual keys inside it are read without
        // a fallback.
        if (config.get("Strings") != null) {
            this.levelFiftyText = config.getString("Strings.Player get in level 50");
            System.out.println("[XP2000] Configuration file loaded!");
        }
        else {
            config.set("Strings.Player get in level 50", "Congratulations!! You're able to use \"xp2000 get\"!!!");
            config.set("Strings./xp2000 get", "You're eligible to get 1 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!");
            config.set("Strings./xp2000 yes", "Your item had been credited");
            config.set("Strings.Player level < 50", "You're not at level 50+");

            // Saving means later calls find the section and take the read-only branch.
            this.plugin.saveConfig();
            System.out.println("[XP2000] Configuration file created!");
            this.levelFiftyText = config.getString("Strings.Player get in level 50");
            System.out.println("[XP2000] Configuration file loaded!");
        }
        if (event.getNewLevel() == 50) {
            event.getPlayer().sendMessage(ChatColor.GOLD + this.levelFiftyText);
        }
    }

    @EventHandler(priority=EventPriority.LOWEST)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        Player cPlayer = event.getPlayer();
        // Captured before any branch runs; the "yes" grant subtracts from this value rather than
        // re-reading the level.
        int xp = cPlayer.getLevel();
        String message = event.getMessage();
        // Splitting on single spaces means any words after the second are ignored. "/xp2000 yes
        // please" is handled like "/xp2000 yes".
        String[] param = message.split(" ");
        // every handled command needs a sub-command argument
        if (param.length < 2) {
            return;
        }
        // The command name and sub-command are both compared case-insensitively.
        if ((param[0].equalsIgnoreCase("/xp2000")) &&
                (param[1].equalsIgnoreCase("yes"))) {
            // Cancelling stops the server from processing the text as a normal command once this
            // handler finishes.
            event.setCancelled(true);
            FileConfiguration config = this.plugin.getConfig();
            if (config.get("Strings") != null) {
                this.blocksCreditedText = config.getString("Strings./xp2000 yes");
                this.lowLevelText = config.getString("Strings.Player level < 50");
                System.out.println("[XP2000] Configuration file loaded!");
            }
            else {
                config.set("Strings.Player get in level 50", "Congratulations!! You're able to use \"xp2000 get\"!!!");
                config.set("Strings./xp2000 get", "You're eligible to get 1 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!");
                config.set("Strings./xp2000 yes", "Your item had been credited");
                config.set("Strings.Player level < 50", "You're not at level 50+");

                this.plugin.saveConfig();
                System.out.println("[XP2000] Configuration file created!");
                this.levelFiftyText = config.getString("Strings.Player get in level 50");
                this.eligibleText = config.getString("Strings./xp2000 get");
                this.blocksCreditedText = config.getString("Strings./xp2000 yes");
                this.lowLevelText = config.getString("Strings.Player level < 50");
                System.out.println("[XP2000] Configuration file loaded!");
            }
            // Checks run in this order: an operator at 50 or more gets the grant, and an operator
            // below 50 gets the low-level text. Anyone who is not an operator gets the permission
            // message whatever their level.
            if ((cPlayer.getLevel() >= 50) && (cPlayer.isOp())) {
                cPlayer.sendMessage(ChatColor.GREEN + this.blocksCreditedText);
                // This uses the level read before handling, so level 73 becomes 23. It cannot go
                // negative, since the level is at least 50 here. The levels come back when the block
                // does not fit in the inventory.
                xp -= 50;
                cPlayer.setLevel(xp);
                // addItem returns the stacks that could not be placed. A non-empty result means
                // the item was not given, so the 50 levels are added back.
                if (!cPlayer.getInventory().addItem(this.item).isEmpty()) {
                    cPlayer.giveExpLevels(50);
                }
            }
            else if ((cPlayer.getLevel() < 50) && (cPlayer.isOp()))
            {
                cPlayer.sendMessage(ChatColor.RED + this.lowLevelText);
            }
            else {
                cPlayer.sendMessage(ChatColor.RED + "You don't have permission to use this command");
            }
        }
        else if ((param[0].equalsIgnoreCase("/xp2000")) &&
                (param[1].equalsIgnoreCase("get"))) {
            // Uses the same three-way check as "yes" but changes neither level nor inventory; it
            // only sends the eligibility text.
            event.setCancelled(true);
            FileConfiguration config = this.plugin.getConfig();
            if (config.get("Strings") != null) {
                this.eligibleText = config.getString("Strings./xp2000 get");
                this.lowLevelText = config.getString("Strings.Player level < 50");
                System.out.println("[XP2000] Configuration file loaded!");
            }
            else {
                config.set("Strings.Player get in level 50", "Congratulations!! You're able to use \"xp2000 get\"!!!");
                config.set("Strings./xp2000 get", "You're eligible to get 1 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!");
                config.set("Strings./xp2000 yes", "Your item had been credited");
                config.set("Strings.Player level < 50", "You're not at level 50+");

                this.plugin.saveConfig();
                System.out.println("[XP2000] Configuration file created!");
                this.levelFiftyText = config.getString("Strings.Player get in level 50");
                this.eligibleText = config.getString("Strings./xp2000 get");
                this.blocksCreditedText = config.getString("Strings./xp2000 yes");
                this.lowLevelText = config.getString("Strings.Player level < 50");
                System.out.println("[XP2000] Configuration file loaded!");
            }
            // The level is re-read here, so a level of exactly 50 already counts as eligible.
            if ((cPlayer.getLevel() >= 50) && (cPlayer.isOp())) {
                cPlayer.sendMessage(ChatColor.GREEN + this.eligibleText);
            }
            else if ((cPlayer.getLevel() < 50) && (cPlayer.isOp()))
            {
                cPlayer.sendMessage(ChatColor.RED + this.lowLevelText);
            }
            else {
                cPlayer.sendMessage(ChatColor.RED + "You don't have permission to use this command");
            }
        }
        else if ((param[0].equalsIgnoreCase("/xp2000")) &&
                ((param[1].equalsIgnoreCase("version")) || (param[1].equalsIgnoreCase("ver"))))
        {
            // Both "version" and "ver" answer with fixed text, without reading the configuration
            // or checking level or operator status.
            event.setCancelled(true);
            cPlayer.sendMessage(ChatColor.BOLD + "This Server is actually using XP2000 v1.2");
        }
    }
}
