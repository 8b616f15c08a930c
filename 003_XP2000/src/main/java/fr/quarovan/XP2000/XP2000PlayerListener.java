/*
 * Handles two player events: it congratulates a player who reaches level 50, and it intercepts
 * /xp2000 commands. The get subcommand only reports eligibility, while yes takes 50 levels and
 * adds the constructor's item stack to the inventory. Both require the player to be an operator,
 * alive, and at level 50 or higher, and version prints a fixed string.
 */
package fr.quarovan.XP2000;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.inventory.ItemStack;

public class XP2000PlayerListener implements Listener {
	private XP2000 plugin;
	ItemStack is;
	
	/**
	 * The reward stack is built once, so every successful yes adds this same ItemStack instance.
	 */
	public XP2000PlayerListener() {
		is = new ItemStack(57);
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerLevelChange(PlayerLevelChangeEvent p) {
		// The test is exact equality, so a jump straight from 49 to 51 sends no message.
		if (p.getNewLevel() == 50) {
			p.getPlayer()
					.sendMessage(
							ChatColor.GOLD
									+ "Congratulations!! You're able to use \"xp2000 get\"!!!");
		}
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent c) {
		Player cPlayer = c.getPlayer();
		int xp = cPlayer.getLevel();
		String message = c.getMessage();
		// Splitting on single spaces means "/xp2000  get" with two spaces yields an empty second
		// element, which matches no subcommand.
		String[] param = message.split(" ");

		// every subcommand needs an argument after the command name
		if (param.length < 2) {
			return;
		}

		if ((param[0].equalsIgnoreCase("/xp2000"))
				&& (param[1].equalsIgnoreCase("yes"))) {
			// Cancelling stops the command from going on to the server's own command handling,
			// whichever branch follows.
			c.setCancelled(true);
			
			if ((cPlayer.getLevel() >= 50) && (!cPlayer.isDead())
					&& (cPlayer.isOp())) {
				cPlayer.sendMessage(ChatColor.GREEN
						+ "You're item had been credited");
				// Removes 50 whole levels, so level 63 becomes 13, and gives them back when the block
				// does not fit in the inventory.
				xp = xp - 50;
				cPlayer.setLevel(xp);
				// addItem returns the stacks that did not fit, so a non-empty result means the
				// inventory had no room.
				if (!cPlayer.getInventory().addItem(is).isEmpty()) {
					cPlayer.giveExpLevels(50);
				}
			} else if ((cPlayer.getLevel() < 50) && (!cPlayer.isDead())
					&& (cPlayer.isOp())) {
				cPlayer.sendMessage(ChatColor.RED + "You're not at level 50+");
			} else if ((cPlayer.isDead()) && (cPlayer.isOp())) {
				cPlayer.sendMessage(ChatColor.RED
						+ "You're dead,so run this command later");
			} else {
				// Non-operators land here whatever their level or state, because every earlier
				// branch requires isOp.
				cPlayer.sendMessage(ChatColor.RED
						+ "You don't have permission to use this command");
			}
		}
		else if ((param[0].equalsIgnoreCase("/xp2000"))
				&& (param[1].equalsIgnoreCase("get"))) {
			c.setCancelled(true);
			// This branch runs the same checks as yes but only sends a message, changing neither
			// levels nor inventory.
			if ((cPlayer.getLevel() >= 50) && (!cPlayer.isDead())
					&& (cPlayer.isOp())) {
				cPlayer.sendMessage(ChatColor.GREEN
						+ "You're eligible to get 1 Block of Diamond\n"
						+ "If you want to get it, type \"/xp2000 yes\"!");
			} else if ((cPlayer.getLevel() < 50) && (!cPlayer.isDead())
					&& (cPlayer.isOp())) {
				cPlayer.sendMessage(ChatColor.RED + "You're not at level 50+");
			} else if ((cPlayer.isDead()) && (cPlayer.isOp())) {
				cPlayer.sendMessage(ChatColor.RED
						+ "You're dead,so run this command later");
			} else {
				cPlayer.sendMessage(ChatColor.RED
						+ "You don't have permission to use this command");
			}
		}
		else if ((param[0].equalsIgnoreCase("/xp2000"))
				&& ((param[1].equalsIgnoreCase("version")) || (param[1]
						.equalsIgnoreCase("ver")))) {
			// Either version or ver is accepted, ignoring case.
			c.setCancelled(true);
			cPlayer.sendMessage(ChatColor.BOLD
					+ "This Server is actually using XP2000 v1.1");
		}
	}
}
