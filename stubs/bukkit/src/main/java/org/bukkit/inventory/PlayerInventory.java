// Stand-in for the Bukkit API (no registry reached here serves it): a player's 36 slots, slot 0 being the hand.
package org.bukkit.inventory;

public class PlayerInventory {
	private static final int MAX_STACK = 64;
	private final ItemStack[] slots = new ItemStack[36];

	/** Adds copies of the items: first onto stacks of the same type, then into empty slots; what does not fit is lost. */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			int left = item.getAmount();
			for (ItemStack slot : slots) {
				if (left > 0 && slot != null && slot.getType() == item.getType() && slot.amount < MAX_STACK) {
					int moved = Math.min(left, MAX_STACK - slot.amount);
					slot.amount += moved;
					left -= moved;
				}
			}
			for (int i = 0; i < slots.length && left > 0; i++) {
				if (slots[i] == null) {
					slots[i] = new ItemStack(item.getType(), Math.min(left, MAX_STACK));
					left -= slots[i].amount;
				}
			}
		}
	}

	public boolean contains(ItemStack item) {
		for (ItemStack slot : slots) {
			if (same(slot, item)) {
				return true;
			}
		}
		return false;
	}

	public void remove(ItemStack item) {
		for (int i = 0; i < slots.length; i++) {
			if (same(slots[i], item)) {
				slots[i] = null;
			}
		}
	}

	/** The stack in the given slot, or null when it is empty. */
	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	private static boolean same(ItemStack slot, ItemStack item) {
		return slot != null && slot.getType() == item.getType() && slot.amount == item.amount;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("[");
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				text.append(text.length() > 1 ? ", " : "").append(i).append('=').append(slots[i]);
			}
		}
		return text.append(']').toString();
	}
}
