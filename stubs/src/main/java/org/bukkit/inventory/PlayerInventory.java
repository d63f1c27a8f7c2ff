// Stand-in for the Bukkit API: a player's 36 slots (the hand holds slot 0) and four armour slots;
// empty slots hold null.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
	private final ItemStack[] contents = new ItemStack[36];
	private ItemStack[] armor = new ItemStack[4];

	private static ItemStack orAir(ItemStack item) {
		return item == null ? new ItemStack(Material.AIR, 0) : item;
	}

	public ItemStack getItem(int slot) {
		return contents[slot];
	}

	public void setItem(int slot, ItemStack item) {
		contents[slot] = item;
	}

	public ItemStack[] getContents() {
		return contents.clone();
	}

	public ItemStack getItemInHand() {
		return orAir(contents[0]);
	}

	public void setItemInHand(ItemStack item) {
		contents[0] = item;
	}

	/** Boots, leggings, chestplate, helmet. */
	public ItemStack[] getArmorContents() {
		ItemStack[] out = new ItemStack[4];
		for (int i = 0; i < 4; i++) out[i] = orAir(armor[i]);
		return out;
	}

	/** Null empties all four slots, as on the real server. */
	public void setArmorContents(ItemStack[] items) {
		armor = items == null ? new ItemStack[4] : items.clone();
	}

	public ItemStack getHelmet() {
		return orAir(armor[3]);
	}

	public void setHelmet(ItemStack item) {
		armor[3] = item;
	}

	public int firstEmpty() {
		for (int i = 0; i < contents.length; i++) if (contents[i] == null || contents[i].getType() == Material.AIR) return i;
		return -1;
	}

	public boolean contains(Material type) {
		return contains(type, 1);
	}

	/** Whether the slots hold at least amount items of the type in all. */
	public boolean contains(Material type, int amount) {
		int total = 0;
		for (ItemStack item : contents) if (item != null && item.getType() == type) total += item.getAmount();
		return total >= amount;
	}

	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < items.length; i++) {
			int slot = -1;
			for (int j = 0; j < contents.length && slot == -1; j++) if (items[i].isSimilar(contents[j])) slot = j;
			if (slot != -1) contents[slot].setAmount(contents[slot].getAmount() + items[i].getAmount());
			else if ((slot = firstEmpty()) != -1) contents[slot] = items[i].clone();
			else left.put(i, items[i]);
		}
		return left;
	}

	/** Takes the amount of each stack from the slots that hold its like; returns what was missing. */
	public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < items.length; i++) {
			int toRemove = items[i].getAmount();
			for (int j = 0; j < contents.length && toRemove > 0; j++) {
				if (!items[i].isSimilar(contents[j])) continue;
				int take = Math.min(toRemove, contents[j].getAmount());
				toRemove -= take;
				contents[j].setAmount(contents[j].getAmount() - take);
				if (contents[j].getAmount() == 0) contents[j] = null;
			}
			if (toRemove > 0) {
				ItemStack missing = items[i].clone();
				missing.setAmount(toRemove);
				left.put(i, missing);
			}
		}
		return left;
	}
}
