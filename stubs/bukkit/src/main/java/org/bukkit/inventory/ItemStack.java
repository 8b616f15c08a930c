// Stand-in for the Bukkit API (no registry reached here serves it): a stack of items of one type.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
	private final Material type;
	int amount;

	public ItemStack(int id) {
		this(Material.getMaterial(id), 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return type + " x" + amount;
	}
}
