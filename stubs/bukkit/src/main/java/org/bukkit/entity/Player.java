// Stand-in for the Bukkit API (no registry reached here serves it): a player on the stand-in server.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player {
	private final String name;
	private final PrintStream console;
	private final PlayerInventory inventory = new PlayerInventory();
	private int level;
	private boolean op;
	private double health = 20;

	/** A player whose received messages are shown on the console, after the player's name. */
	public Player(String name, PrintStream console) {
		this.name = name;
		this.console = console;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		console.println("[" + name + "] " + message);
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/** Adds levels, which may be negative; the level stops at 0. */
	public void giveExpLevels(int levels) {
		level = Math.max(0, level + levels);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean isDead() {
		return health <= 0;
	}

	public void setHealth(double health) {
		this.health = health;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		ItemStack hand = inventory.getItem(0);
		return hand != null ? hand : new ItemStack(Material.AIR, 0);
	}
}
