/*
 * Carries out the "/xp2000" buy, sell, yes and version commands by catching the command text
 * before the server runs it, and sends a message when a player reaches level 50. buy and sell work
 * out an offer, show it, and record the action and the player's name in static fields. A later
 * "/xp2000 yes" from that same player carries out the recorded action. Because these fields are
 * static and hold a single pendingPlayer, the server keeps only one open offer at a time, and a
 * newer buy or sell from anyone replaces it. Message texts come from the "Strings" config section.
 * Each handler writes default texts and saves them when that section is missing.
 */
package fr.quarovan.XP2000;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.inventory.ItemStack;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class XP2000Listener implements Listener
{
    /**
     * Stack of diamond blocks built when a buy is confirmed.
     */
    ItemStack is;
    /**
     * The stack in the player's hand when sell was typed.
     */
    static ItemStack heldItem;
    /**
     * Copy of the type and amount of the held stack when sell was typed. yes takes this exact
     * stack back, or refuses if it is no longer found.
     */
    static ItemStack offeredBlocks;
    /**
     * 0 means no offer, 1 an open buy, 2 an open sell. Plugin enable and disable set it to 0, and
     * every yes sets it to 0.
     */
    static byte pendingAction;
    /**
     * Level captured at buy time, used only in the offer message. The confirmed buy counts blocks
     * from the level at confirmation.
     */
    static int buyLevel;
    /**
     * Levels offered for a sell: 50 per held diamond block.
     */
    static int sellLevels;
    /**
     * Name of the player who made the current offer. A yes from any other name is handled as if no
     * offer existed.
     */
    private static String pendingPlayer;
    private XP2000 plugin;
    FileConfiguration f;
    /**
     * Messages read from the config and sent in the matching branches below.
     */
    public String levelFiftyText, blocksCreditedText, lowLevelText, noDiamondsText, levelsCreditedText, inventoryChangedText;
    /**
     * Config texts split at the character "1" so the computed count can go in its place. For
     * example, the default buy text splits into "You're eligible to get " and " Block of
     * Diamond\n...".
     */
    public String[] buyText,sellText;
    
    public XP2000Listener(XP2000 plugin)
    {
      this.plugin = plugin;
    }
    
    /**
     * Si le joueur atteint le niveau 50, le message s'affiche
     * @param p
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerLevelChange(PlayerLevelChangeEvent p)
    {
        // Looked up on each level change and used only for the XP2000.level50 check below.
        PermissionUser user1 = PermissionsEx.getUser(p.getPlayer());
        FileConfiguration f = plugin.getConfig();
        // When the section exists, only the level-50 text is reloaded. Otherwise the defaults are
        // written, saved, and every text field is loaded.
        if(f.get("Strings") != null)
        {
            levelFiftyText = f.getString("Strings.Player get in level 50");
        }
        else
        {
            f.set("Strings.Player get in level 50", "Congratulations!! You're able to use \"xp2000 buy\"!!!");
            f.set("Strings./xp2000 buy", "You're eligible to get 1 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!");
            f.set("Strings./xp2000 yes1", "Your items had been credited");
            f.set("Strings.Player level < 50", "You're not at level 50+");
            f.set("Strings./xp2000 sell", "You're eligible to get 1 Levels\nIf you want to get it, type \"/xp2000 yes\"!");
            f.set("Strings.Player have no diamonds", "You've got any Diamond Block");
            f.set("Strings./xp2000 yes2", "Your levels had been credited");
            f.set("Strings.Player have change diamonds blocks during commands","You don't keep your last inventory");
            plugin.saveConfig();
            System.out.println("[XP2000] Configuration file created!");
            levelFiftyText = f.getString("Strings.Player get in level 50");
            buyText = f.getString("Strings./xp2000 buy").split("1");
            blocksCreditedText = f.getString("Strings./xp2000 yes1");
            lowLevelText = f.getString("Strings.Player level < 50");
            sellText = f.getString("Strings./xp2000 sell").split("1");
            noDiamondsText = f.getString("Strings.Player have no diamonds");
            // The second argument is returned if the key is absent.
            levelsCreditedText = f.getString("Strings./xp2000 yes2", "Your levels had been credited");
            inventoryChangedText = f.getString("Strings.Player have change diamonds blocks during commands");
        }
        // Fires only when the new level is exactly 50, not when a change skips past it.
        if(p.getNewLevel() == 50 && user1.has("XP2000.level50"))
        {
            p.getPlayer().sendMessage(ChatColor.GOLD + levelFiftyText);
        }
    }
    
    /**
     * Les commandes du plugin
     * @param c
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent c)
    {
        Player cPlayer = c.getPlayer();
        String message = c.getMessage();
        String[] param = message.split(" ");
        // Set before the length check, so plugin.can() checks this player for any command that
        // follows.
        plugin.user = PermissionsEx.getUser(cPlayer);
        // Commands with a single word, including a bare "/xp2000", are left alone.
        if(param.length < 2)
        {
            return;
        }
        
        if(param[0].equalsIgnoreCase("/xp2000") && (param[1].equalsIgnoreCase("yes")))
        {
            // Cancelling the event keeps the server from dispatching the command itself.
            c.setCancelled(true);
            FileConfiguration f = plugin.getConfig();
            // When the section exists, only the texts this branch sends are reloaded.
            if(f.get("Strings") != null)
            {
                blocksCreditedText = f.getString("Strings./xp2000 yes1");
                lowLevelText = f.getString("Strings.Player level < 50");
                levelsCreditedText = f.getString("Strings./xp2000 yes2");
                inventoryChangedText = f.getString("Strings.Player have change diamonds blocks during commands");
            }
            else
            {
                f.set("Strings.Player get in level 50", "Congratulations!! You're able to use \"xp2000 buy\"!!!");
                f.set("Strings./xp2000 buy", "You're eligible to get 1 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!");
                f.set("Strings./xp2000 yes1", "Your items had been credited");
                f.set("Strings.Player level < 50", "You're not at level 50+");
                f.set("Strings./xp2000 sell", "You're eligible to get 1 Levels\nIf you want to get it, type \"/xp2000 yes\"!");
                f.set("Strings.Player have no diamonds", "You've got any Diamond Block");
                f.set("Strings./xp2000 yes2", "Your levels had been credited");
                f.set("Strings.Player have change diamonds blocks during commands","You don't keep your last inventory");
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
            // The pending action applies only if this player made it. Otherwise the state is 0.
            byte state = cPlayer.getName().equals(pendingPlayer) ? pendingAction : 0;
            // Blocks given are level/50 and the remainder is kept as the level. For example, level
            // 137 gives 2 blocks and leaves level 37.
            if(state == 1 && cPlayer.getLevel() >= 50 && (cPlayer.isOp() || plugin.can("XP2000.yes")))
            {
                is = new ItemStack(Material.DIAMOND_BLOCK, cPlayer.getLevel()/50);
                cPlayer.sendMessage(ChatColor.GREEN + blocksCreditedText);
                cPlayer.setLevel(cPlayer.getLevel() % 50);
                // addItem returns the stacks that did not fit. Each leftover block is paid back as
                // 50 levels, so if 1 of 2 blocks did not fit, level 37 becomes 87.
                for(ItemStack left : cPlayer.getInventory().addItem(is).values())
                {
                    cPlayer.giveExpLevels(left.getAmount() * 50);
                }
                buyLevel = 0;
                pendingAction = 0;
            }
            else if(state == 1 && cPlayer.getLevel() < 50 && (cPlayer.isOp() || plugin.can("XP2000.yes")))
            {
                // The level fell below 50 after the offer, so the buy is dropped.
                cPlayer.sendMessage(ChatColor.RED + lowLevelText);
                pendingAction = 0;
            }
            else if(state == 2 && cPlayer.getInventory().contains(offeredBlocks) && (cPlayer.isOp() || plugin.can("XP2000.yes")))
            {
               // Removes the offered stack and then grants the levels worked out at sell time.
               cPlayer.getInventory().removeItem(offeredBlocks);
               cPlayer.giveExpLevels(sellLevels);
               cPlayer.sendMessage(ChatColor.GREEN + levelsCreditedText);
               sellLevels = 0;
               pendingAction = 0;
            }
            else if(state == 2 && cPlayer.getInventory().contains(offeredBlocks) == false && (cPlayer.isOp() || plugin.can("XP2000.yes")))
            {
                // The offered stack is no longer found, for example after its amount changed, so
                // nothing is exchanged.
                cPlayer.sendMessage(ChatColor.RED + inventoryChangedText);
                pendingAction = 0;
            }
            else if(state == 0 && (cPlayer.isOp() || plugin.can("XP2000.yes")))
            {
                // No offer is open for this player.
                cPlayer.sendMessage(ChatColor.RED + "Any action was selected");
                pendingAction = 0;
            }
            else
            {
                // Reached only when the player is neither op nor holds XP2000.yes. With the
                // permission, states 0, 1 and 2 are all handled above.
                cPlayer.sendMessage(ChatColor.RED + "You don't have permission to use this command");
                pendingAction = 0;
            }
        }
        else if(param[0].equalsIgnoreCase("/xp2000") && param[1].equalsIgnoreCase("buy"))
        {
            c.setCancelled(true);
            // Captured before the checks and used only to build the offer message.
            buyLevel = cPlayer.getLevel();
            FileConfiguration f = plugin.getConfig();
            if(f.get("Strings") != null)
            {
                buyText = f.getString("Strings./xp2000 buy").split("1");
                lowLevelText = f.getString("Strings.Player level < 50");
            }
            else
            {
                f.set("Strings.Player get in level 50", "Congratulations!! You're able to use \"xp2000 buy\"!!!");
                f.set("Strings./xp2000 buy", "You're eligible to get 1 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!");
                f.set("Strings./xp2000 yes1", "Your items had been credited");
                f.set("Strings.Player level < 50", "You're not at level 50+");
                f.set("Strings./xp2000 sell", "You're eligible to get 1 Levels\nIf you want to get it, type \"/xp2000 yes\"!");
                f.set("Strings.Player have no diamonds", "You've got any Diamond Block");
                f.set("Strings./xp2000 yes2", "Your levels had been credited");
                f.set("Strings.Player have change diamonds blocks during commands","You don't keep your last inventory");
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
            // With level 120, the default text reads "You're eligible to get 2 Block of Diamond".
            // A yes from this player is then handled as a buy.
            if(cPlayer.getLevel() >= 50 && (cPlayer.isOp() || plugin.can("XP2000.buy")))
            {
                cPlayer.sendMessage(ChatColor.GREEN + buyText[0] + buyLevel/50 + buyText[1]);
                pendingAction = 1;
                pendingPlayer = cPlayer.getName();
            }
            else if(cPlayer.getLevel() < 50 && (cPlayer.isOp() || plugin.can("XP2000.buy")))
            {
                cPlayer.sendMessage(ChatColor.RED + lowLevelText);
                // Any open offer from another player is also cleared here.
                pendingAction = 0;
            }
            else
            {
                cPlayer.sendMessage(ChatColor.RED + "You don't have permission to use this command");
                pendingAction = 0;
            }
        }
        else if(param[0].equalsIgnoreCase("/xp2000") && param[1].equalsIgnoreCase("sell"))
        {
            c.setCancelled(true);
            // A stack that is not diamond blocks ends the command here, before the config and
            // permission checks.
            heldItem = cPlayer.getItemInHand();
            if(heldItem.getType() != Material.DIAMOND_BLOCK)
            {
                cPlayer.sendMessage(ChatColor.GOLD + "Take your diamond blocks in your hand and retype this command");
                return;
            }
            sellLevels = heldItem.getAmount();
            // Stored so yes can check for and remove the same type and amount later.
            offeredBlocks = new ItemStack(cPlayer.getItemInHand().getType(),cPlayer.getItemInHand().getAmount());
            // For example, 3 held blocks give 150 levels.
            sellLevels *= 50;
            FileConfiguration f = plugin.getConfig();
            if(f.get("Strings") != null)
            {
                sellText = f.getString("Strings./xp2000 sell").split("1");
                noDiamondsText = f.getString("Strings.Player have no diamonds");
            }
            else
            {
                f.set("Strings.Player get in level 50", "Congratulations!! You're able to use \"xp2000 buy\"!!!");
                f.set("Strings./xp2000 buy", "You're eligible to get 1 Block of Diamond\nIf you want to get it, type \"/xp2000 yes\"!");
                f.set("Strings./xp2000 yes1", "Your items had been credited");
                f.set("Strings.Player level < 50", "You're not at level 50+");
                f.set("Strings./xp2000 sell", "You're eligible to get 1 Levels\nIf you want to get it, type \"/xp2000 yes\"!");
                f.set("Strings.Player have no diamonds", "You've got any Diamond Block");
                f.set("Strings./xp2000 yes2", "Your levels had been credited");
                f.set("Strings.Player have change diamonds blocks during commands","You don't keep your last inventory");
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
            // A zero count sends the no-diamonds text and clears any open offer.
            if(sellLevels  == 0 && (cPlayer.isOp() || plugin.can("XP2000.sell")))
            {
                cPlayer.sendMessage(ChatColor.RED + noDiamondsText);
                pendingAction = 0;
            }
            else if(sellLevels >= 1 && (cPlayer.isOp() || plugin.can("XP2000.sell")))
            {
                // With 3 blocks, the default text reads "You're eligible to get 150 Levels". A yes
                // from this player is then handled as a sell.
                cPlayer.sendMessage(ChatColor.GREEN + sellText[0] + sellLevels + sellText[1]);
                pendingAction = 2;
                pendingPlayer = cPlayer.getName();
            }
            else
            {
                cPlayer.sendMessage(ChatColor.RED + "You don't have permission to use this command");
                pendingAction = 0;
            }
        }
        else if(param[0].equalsIgnoreCase("/xp2000") && (param[1].equalsIgnoreCase("version") || param[1].equalsIgnoreCase("ver")))
        {
            c.setCancelled(true);
            if(cPlayer.isOp() || plugin.can("XP2000.version"))
            {
                // Only answers the query and touches no offer state.
                cPlayer.sendMessage(ChatColor.BOLD + "This Server is actually using XP2000 v1.5");
            }
            else
            {
                cPlayer.sendMessage(ChatColor.RED + "You don't have permission to use this command");
            }
        }
    }
    
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPluginEnable(PluginEnableEvent e)
    {
        // Runs on every plugin enable event and links the manager the first time PermissionsEx
        // reports itself enabled. Later events leave the existing link unchanged.
        if ((this.plugin.pex == null) && (Bukkit.getServer().getPluginManager().isPluginEnabled("PermissionsEx")))
        {
            this.plugin.pex = PermissionsEx.getPermissionManager();
            System.out.println("[XP2000] PermissionsEx Link Enabled");
        }
        else if(this.plugin.pex != null)
        {
            return;
        }
    }
    
}
