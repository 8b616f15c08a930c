// Stand-in for the Bukkit API (no registry reached here serves it): a player's 36 slots, slot 0 being the hand.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
	private static final int MAX_STACK = 64;
	private final ItemStack[] slots = new ItemStack[36];

	/** Adds copies of the items: first onto stacks of the same type, then into empty slots; returns what does not fit, by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> leftover = new HashMap<>();
		for (int index = 0; index < items.length; index++) {
			ItemStack item = items[index];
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
			if (left > 0) {
				leftover.put(index, new ItemStack(item.getType(), left));
			}
		}
		return leftover;
	}

	public boolean contains(ItemStack item) {
		for (ItemStack slot : slots) {
			if (same(slot, item)) {
				return true;
			}
		}
		return false;
	}

	/** Takes the item's amount of its type from the slots in order, emptying the slots that reach 0. */
	public void removeItem(ItemStack item) {
		int left = item.getAmount();
		for (int i = 0; i < slots.length && left > 0; i++) {
			if (slots[i] != null && slots[i].getType() == item.getType()) {
				int taken = Math.min(left, slots[i].amount);
				slots[i].amount -= taken;
				left -= taken;
				if (slots[i].amount == 0) {
					slots[i] = null;
				}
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
