/*
 * Trades experience levels for diamond blocks through /xp2000 chat commands, at 50 levels per
 * block. "buy" and "sell" only compute and announce an offer and record it in static fields, and a
 * later "yes" from the same player carries it out, so the calls must come in that order. Each
 * handler reads the message texts it needs from the plugin config's "Strings" section, and it
 * first writes and saves the full default set when that section is missing. A level-change handler
 * also sends a notice when a player reaches level 50. Each buy, sell and confirmation step checks
 * that the player is an operator.
 */
package fr.quarovan.XP2000;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles /xp2000 buy, sell, yes and version; the pending action and amounts are static, so one
 * shared state covers all players, and "yes" acts only for the player who chose the action.
 */
public class XP2000Listener implements Listener {

    /**
     * Stack of diamond blocks that "yes" builds for a buy and hands to the inventory.
     */
    ItemStack is;
    /**
     * Stack in the player's hand when "sell" was typed; only its type and amount are read.
     */
    static ItemStack heldItem;
    /**
     * Stack with the held type and amount, which "yes" must still find in the inventory before it
     * removes it.
     */
    static ItemStack offeredBlocks;
    /**
     * 0 means nothing pending, 1 a buy offer and 2 a sell offer; it is set by "buy" and "sell" and
     * cleared by every "yes" outcome, by "version" and by a refused buy or sell.
     */
    static byte pendingAction;
    /**
     * Player level captured at "buy"; blocks offered are buyLevel / 50.
     */
    static int buyLevel;
    /**
     * Levels a sell offer pays, 50 per held block; for example, 3 blocks give 150.
     */
    static int sellLevels;
    /**
     * Name of the player who made the last offer; a "yes" from any other name is handled as if
     * nothing were pending.
     */
    private static String pendingPlayer;
    /**
     * Owner plugin, used to read and save its config.
     */
    private XP2000 plugin;
    FileConfiguration f;
    /**
     * Sent in gold when a player's new level is exactly 50.
     */
    public String levelFiftyText;
    /**
     * buyText and sellText are split on "1" so the computed number can replace it, e.g.
     * "get 1 Block" gives ["...get ", " Block..."].
     */
    public String[] buyText;
    /**
     * Sent after a completed buy.
     */
    public String blocksCreditedText;
    /**
     * Sent when a buy or its confirmation finds the level under 50.
     */
    public String lowLevelText;
    /**
     * Split like buyText; the configured text needs at least one "1", otherwise index 1 does not
     * exist when the offer is printed.
     */
    public String[] sellText;
    /**
     * Sent when a sell computes zero levels.
     */
    public String noDiamondsText;
    /**
     * Sent after a completed sell.
     */
    public String levelsCreditedText;
    /**
     * Sent when "yes" no longer finds the offered stack, for example after some of the blocks were
     * moved or dropped.
     */
    public String inventoryChangedText;

    /**
     * The plugin is kept for config access; the texts stay unset until a handler loads them.
     */
    public XP2000Listener(XP2000 plugin) {
        this.plugin = plugin;
    }


    //Level 50 notice and message presets
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerLevelChange(PlayerLevelChangeEvent p) {
        // This local f shadows the field of the same name, so the field is not set here.
        FileConfiguration f = plugin.getConfig();
        // With the section present only levelFiftyText is reloaded; otherwise the defaults are
        // written, saved and every string is loaded.
        if (f.get("Strings") != null) {
            levelFiftyText = f.getString("Strings.Player get in level 50");
        } else {
            // Paths use dots, so "Strings./xp2000 buy" is the key "/xp2000 buy" inside the Strings
            // section; the same eight defaults are written in every handler, so a changed default
            // must be changed in each copy.
            f.set("Strings.Player get in level 50", "Congratulations!! You're able to use \"xp2000 buy\"!!!");
            f.set("Strings./xp2000 buy", "You're eligible to get 1 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!");
            f.set("Strings./xp2000 yes1", "Your items had been credited");
            f.set("Strings.Player level < 50", "You're not at level 50+");
            f.set("Strings./xp2000 sell", "You're eligible to get 1 Levels\nIf you want to get it, type \"/xp2000 yes\"!");
            f.set("Strings.Player have no diamonds", "You've got any Diamond Block");
            f.set("Strings./xp2000 yes2", "Your levels had been credited");
            f.set("Strings.Player have change diamonds blocks during commands", "You don't keep your last inventory");
            // Once saved, the next handler finds the section and only reloads the texts it uses.
            plugin.saveConfig();
            System.out.println("[XP2000] Configuration file created!");
            levelFiftyText = f.getString("Strings.Player get in level 50");
            buyText = f.getString("Strings./xp2000 buy").split("1");
            blocksCreditedText = f.getString("Strings./xp2000 yes1");
            lowLevelText = f.getString("Strings.Player level < 50");
            sellText = f.getString("Strings./xp2000 sell").split("1");
            noDiamondsText = f.getString("Strings.Player have no diamonds");
            // The second argument is the value returned when the key is absent.
            levelsCreditedText = f.getString("Strings./xp2000 yes2", "Your levels had been credited");
            inventoryChangedText = f.getString("Strings.Player have change diamonds blocks during commands");
        }
        // Only an exact 50 sends the notice, so a jump from 49 to 51 sends nothing.
        if (p.getNewLevel() == 50) {
            p.getPlayer().sendMessage(ChatColor.GOLD + levelFiftyText);
        }
    }

    //Command handling
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent c) {
        Player cPlayer = c.getPlayer();
        String message = c.getMessage();
        // Split on single spaces; "/xp2000" with no argument, or with an unknown argument, is left
        // uncancelled and goes on to normal command handling.
        String[] param = message.split(" ");
        // The command name is matched ignoring case.
        if (param[0].equalsIgnoreCase("/xp2000") && param.length > 1) {
            if (param[1].equalsIgnoreCase("yes")) {
                // Cancelling keeps the server from dispatching the command any further.
                c.setCancelled(true);
                FileConfiguration f = plugin.getConfig();
                // Only the texts that a confirmation can send are reloaded here.
                if (f.get("Strings") != null) {
                    blocksCreditedText = f.getString("Strings./xp2000 yes1");
                    lowLevelText = f.getString("Strings.Player level < 50");
                    levelsCreditedText = f.getString("Strings./xp2000 yes2");
                    inventoryChangedText = f.getString("Strings.Player have change diamonds blocks during commands");
                } else {
                    f.set("Strings.Player get in level 50", "Congratulations!! You're able to use \"xp2000 buy\"!!!");
                    f.set("Strings./xp2000 buy", "You're eligible to get 1 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!");
                    f.set("Strings./xp2000 yes1", "Your items had been credited");
                    f.set("Strings.Player level < 50", "You're not at level 50+");
                    f.set("Strings./xp2000 sell", "You're eligible to get 1 Levels\nIf you want to get it, type \"/xp2000 yes\"!");
                    f.set("Strings.Player have no diamonds", "You've got any Diamond Block");
                    f.set("Strings./xp2000 yes2", "Your levels had been credited");
                    f.set("Strings.Player have change diamonds blocks during commands", "You don't keep your last inventory");
                    plugin.saveConfig();
                    System.out.println("[XP2000] Configuration file created!");
                    levelFiftyText = f.getString("Strings.Player get in level 50");
                    buyText = f.getString("Strings./xp2000 buy").split("1");
                    blocksCreditedText = f.getString("Strings./xp2000 yes1");
                    lowLevelText = f.getString("Strings.Player level < 50");
                    sellText = f.getString("Strings./xp2000 sell").split("1");
                    noDiamondsText = f.getString("Strings.Player have no diamonds");
                    levelsCreditedText = f.getString("Strings./xp2000 yes2", "Your levels had been credited");
                    inventoryChangedText = f.getString("Strings.Player have change diamonds blocks during commands");
                }
                // A pending action counts only for the player who made it; anyone else gets state
                // 0, and the reset in their branch drops the pending offer for everyone.
                byte state = cPlayer.getName().equals(pendingPlayer) ? pendingAction : 0;
                // Blocks and levels taken follow the current level, 50 levels per block.
                // Example: level 137 gives 2 blocks and the level drops to 37.
                if (state == 1 && cPlayer.getLevel() >= 50 && cPlayer.isOp()) {
                    is = new ItemStack(Material.DIAMOND_BLOCK, (cPlayer.getLevel() / 50));
                    cPlayer.sendMessage(ChatColor.GREEN + blocksCreditedText);
                    // The level is cut before the items are added, so the refund below is added on
                    // top of the remainder instead of being overwritten.
                    cPlayer.setLevel(cPlayer.getLevel() % 50);
                    // Blocks that do not fit in the inventory are paid back in levels.
                    for (ItemStack left : cPlayer.getInventory().addItem(is).values()) {
                        cPlayer.giveExpLevels(left.getAmount() * 50);
                    }
                    // buyLevel only feeds the offer message, so clearing it does not change this
                    // grant.
                    buyLevel = 0;
                    pendingAction = 0;
                } else if (state == 1 && cPlayer.getLevel() < 50 && cPlayer.isOp()) {
                    cPlayer.sendMessage(ChatColor.RED + lowLevelText);
                    pendingAction = 0;
                } else if (state == 2 && cPlayer.getInventory().contains(offeredBlocks) && cPlayer.isOp()) {
                    // Takes the offered number of diamond blocks from the inventory.
                    cPlayer.getInventory().removeItem(offeredBlocks);
                    // The level count was fixed at "sell" from the held amount; for example, 4
                    // blocks give 200 levels.
                    cPlayer.giveExpLevels(sellLevels);
                    cPlayer.sendMessage(ChatColor.GREEN + levelsCreditedText);
                    sellLevels = 0;
                    pendingAction = 0;
                } else if (state == 2 && (!cPlayer.getInventory().contains(offeredBlocks)) && cPlayer.isOp()) {
                    cPlayer.sendMessage(ChatColor.RED + inventoryChangedText);
                    pendingAction = 0;
                } else if (state == 0 && cPlayer.isOp()) {
                    cPlayer.sendMessage(ChatColor.RED + "Any action was selected");
                    pendingAction = 0;
                } else {
                    cPlayer.sendMessage(ChatColor.RED + "You don't have permission to use this command");
                    pendingAction = 0;
                }

            } else if (param[1].equalsIgnoreCase("buy")) {
                c.setCancelled(true);
                // Captured before the checks for the offer; "yes" reads the level again.
                buyLevel = cPlayer.getLevel();
                FileConfiguration f = plugin.getConfig();
                if (f.get("Strings") != null) {
                    // Only the offer text and the low-level text are reloaded for a buy.
                    buyText = f.getString("Strings./xp2000 buy").split("1");
                    lowLevelText = f.getString("Strings.Player level < 50");
                } else {
                    f.set("Strings.Player get in level 50", "Congratulations!! You're able to use \"xp2000 buy\"!!!");
                    f.set("Strings./xp2000 buy", "You're eligible to get 1 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!");
                    f.set("Strings./xp2000 yes1", "Your items had been credited");
                    f.set("Strings.Player level < 50", "You're not at level 50+");
                    f.set("Strings./xp2000 sell", "You're eligible to get 1 Levels\nIf you want to get it, type \"/xp2000 yes\"!");
                    f.set("Strings.Player have no diamonds", "You've got any Diamond Block");
                    f.set("Strings./xp2000 yes2", "Your levels had been credited");
                    f.set("Strings.Player have change diamonds blocks during commands", "You don't keep your last inventory");
                    plugin.saveConfig();
                    System.out.println("[XP2000] Configuration file created!");
                    levelFiftyText = f.getString("Strings.Player get in level 50");
                    buyText = f.getString("Strings./xp2000 buy").split("1");
                    blocksCreditedText = f.getString("Strings./xp2000 yes1");
                    lowLevelText = f.getString("Strings.Player level < 50");
                    sellText = f.getString("Strings./xp2000 sell").split("1");
                    noDiamondsText = f.getString("Strings.Player have no diamonds");
                    levelsCreditedText = f.getString("Strings./xp2000 yes2", "Your levels had been credited");
                    inventoryChangedText = f.getString("Strings.Player have change diamonds blocks during commands");
                }
                // The level is read again for this check, while the message shows the captured
                // value; for example, level 120 offers 2 blocks.
                if (cPlayer.getLevel() >= 50 && cPlayer.isOp()) {
                    // buyText[0] and buyText[1] frame the number, so the configured buy text must
                    // keep a "1".
                    cPlayer.sendMessage(ChatColor.GREEN + buyText[0] + (buyLevel / 50) + buyText[1]);
                    pendingAction = 1;
                    // Recording the name ties the later "yes" to this player; a later buy or sell
                    // by anyone replaces it.
                    pendingPlayer = cPlayer.getName();
                } else if (cPlayer.getLevel() < 50 && cPlayer.isOp()) {
                    cPlayer.sendMessage(ChatColor.RED + lowLevelText);
                    pendingAction = 0;
                } else {
                    cPlayer.sendMessage(ChatColor.RED + "You don't have permission to use this command");
                    pendingAction = 0;
                }

            } else if (param[1].equalsIgnoreCase("sell")) {
                c.setCancelled(true);
                // Only the stack in the hand is offered, so blocks elsewhere in the inventory are
                // not counted.
                heldItem = cPlayer.getItemInHand();
                if (heldItem.getType() == Material.DIAMOND_BLOCK) {
                    sellLevels = heldItem.getAmount();
                    // A new stack built from type and amount records the count at this moment for
                    // the later check.
                    offeredBlocks = new ItemStack(cPlayer.getItemInHand().getType(), cPlayer.getItemInHand().getAmount());
                    sellLevels *= 50;
                    FileConfiguration f = plugin.getConfig();
                    // Only the sell offer text and the no-diamonds text are reloaded for a sell.
                    if (f.get("Strings") != null) {
                        sellText = f.getString("Strings./xp2000 sell").split("1");
                        noDiamondsText = f.getString("Strings.Player have no diamonds");
                    } else {
                        f.set("Strings.Player get in level 50", "Congratulations!! You're able to use \"xp2000 buy\"!!!");
                        f.set("Strings./xp2000 buy", "You're eligible to get 1 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!");
                        f.set("Strings./xp2000 yes1", "Your items had been credited");
                        f.set("Strings.Player level < 50", "You're not at level 50+");
                        f.set("Strings./xp2000 sell", "You're eligible to get 1 Levels\nIf you want to get it, type \"/xp2000 yes\"!");
                        f.set("Strings.Player have no diamonds", "You've got any Diamond Block");
                        f.set("Strings./xp2000 yes2", "Your levels had been credited");
                        f.set("Strings.Player have change diamonds blocks during commands", "You don't keep your last inventory");
                        plugin.saveConfig();
                        System.out.println("[XP2000] Configuration file created!");
                        levelFiftyText = f.getString("Strings.Player get in level 50");
                        buyText = f.getString("Strings./xp2000 buy").split("1");
                        blocksCreditedText = f.getString("Strings./xp2000 yes1");
                        lowLevelText = f.getString("Strings.Player level < 50");
                        sellText = f.getString("Strings./xp2000 sell").split("1");
                        noDiamondsText = f.getString("Strings.Player have no diamonds");
                        levelsCreditedText = f.getString("Strings./xp2000 yes2", "Your levels had been credited");
                        inventoryChangedText = f.getString("Strings.Player have change diamonds blocks during commands");
                    }
                    if (sellLevels == 0 && cPlayer.isOp()) {
                        cPlayer.sendMessage(ChatColor.RED + noDiamondsText);
                        pendingAction = 0;
                    } else if (sellLevels >= 1 && cPlayer.isOp()) {
                        cPlayer.sendMessage(ChatColor.GREEN + sellText[0] + sellLevels + sellText[1]);
                        pendingAction = 2;
                        pendingPlayer = cPlayer.getName();
                    } else {
                        cPlayer.sendMessage(ChatColor.RED + "You don't have permission to use this command");
                        pendingAction = 0;
                    }
                } else {
                    // This branch leaves pendingAction unchanged, so an earlier offer stays open.
                    cPlayer.sendMessage(ChatColor.GOLD + "Take your diamond blocks in your hand and retype this command");
                }
            } else if (param[1].equalsIgnoreCase("version") || param[1].equalsIgnoreCase("ver")) {
                c.setCancelled(true);
                cPlayer.sendMessage(ChatColor.BOLD + "This Server is actually using XP2000 v1.3");
                // Asking for the version also clears any pending offer.
                pendingAction = 0;
            }
        }
    }
}
