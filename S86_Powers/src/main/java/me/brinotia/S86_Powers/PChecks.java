/*
 * Reads per-power trait values from the user power config (pConfig) and falls back to a defaults
 * config (defPConfig), writing any missing value back to disk. Both configs are taken from the
 * plugin in the constructor, so the plugin must load them before building this object. Each getter
 * builds the key "powers.<power>.<trait>" and fills it from the defaults if it is absent. It then
 * reads the value as a boolean, double or int, as an item stack parsed from "id" or "id.data"
 * text, or as a tick count parsed from a d/h/m/s/t duration.
 */
package me.brinotia.S86_Powers;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

public class PChecks {
	/**
	 * pConfig is the only one written and saved. defPConfig is only read.
	 */
	private FileConfiguration defPConfig, pConfig;
	private S86_Powers plugin;
	
	public PChecks(S86_Powers ref) {
		plugin = ref;
		// These are the plugin's own config objects, not copies, so values filled in here are seen
		// wherever the plugin reads pConfig.
		defPConfig = plugin.defPConfig;
		pConfig = plugin.pConfig;
	}
	
	/**
	 * Creates the data folder if it is missing. Any save error is printed, not thrown.
	 */
	private void savePConfig() {
		try {
			if(!plugin.getDataFolder().exists()) {
				plugin.getDataFolder().mkdir();
			}
			// Writes the whole of pConfig to pConfig.yml in the data folder on every fill-in,
			// replacing the file's previous contents.
			pConfig.save(plugin.getDataFolder() + File.separator + "pConfig.yml");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A trait missing from pConfig is copied from the defaults and saved, so the user file fills
	 * in as traits are read. The same applies to the other getters.
	 */
	public boolean getBoolean(String power, String trait) {
		if(!pConfig.contains("powers." + power + "." + trait)) {
			// If the defaults lack the key too, Bukkit returns false, and that false is then
			// stored as if it were a real setting. getDouble and getInt do the same with 0.
			boolean defVal = defPConfig.getBoolean("powers." + power + "." + trait);
			pConfig.createSection("powers." + power + "." + trait);
			pConfig.set("powers." + power + "." + trait, defVal);
			savePConfig();
		}
		return pConfig.getBoolean("powers." + power + "." + trait);
	}
	
	public double getDouble(String power, String trait) {
		if(!pConfig.contains("powers." + power + "." + trait)) {
			double defVal = defPConfig.getDouble("powers." + power + "." + trait);
			pConfig.createSection("powers." + power + "." + trait);
			pConfig.set("powers." + power + "." + trait, defVal);
			savePConfig();
		}
		return pConfig.getDouble("powers." + power + "." + trait);
	}
	
	public int getInt(String power, String trait) {
		if(!pConfig.contains("powers." + power + "." + trait)) {
			int defVal = defPConfig.getInt("powers." + power + "." + trait);
			pConfig.createSection("powers." + power + "." + trait);
			pConfig.set("powers." + power + "." + trait, defVal);
			savePConfig();
		}
		return pConfig.getInt("powers." + power + "." + trait);
	}
	
	public ItemStack getItem(String power, String trait) {
		if(!pConfig.contains("powers." + power + "." + trait)) {
			String defVal = defPConfig.getString("powers." + power + "." + trait);
			pConfig.createSection("powers." + power + "." + trait);
			pConfig.set("powers." + power + "." + trait, defVal);
			savePConfig();
		}
		// The format is "id" or "id.data", e.g. "5.2" gives id 5 with data 2 on a one-item stack.
		// Id 0 yields air.
		String item = pConfig.getString("powers." + power + "." + trait);
		int itemID = 0, itemData = 0;
		if(item.contains(".")) {
			int i = item.indexOf(".");
			// A part that is not numeric, such as "a.2", makes parseInt throw
			// NumberFormatException.
			itemID = Integer.parseInt(item.substring(0, i));
			itemData = Integer.parseInt(item.substring(i+1));
		} else {
			itemID = Integer.parseInt(item);
		}
		if(itemID != 0) {
			return new ItemStack(itemID, 1, (short) 0, (byte) itemData);
		} else {
			return new ItemStack(Material.AIR);
		}
	}
	
	/**
	 * Reads the same duration format as Checks.getTicks, e.g. "2s5t" gives 2*20 + 5 = 45 ticks.
	 */
	public int getTicks(String power, String trait) {
		if(!pConfig.contains("powers." + power + "." + trait)) {
			String defVal = defPConfig.getString("powers." + power + "." + trait);
			pConfig.createSection("powers." + power + "." + trait);
			pConfig.set("powers." + power + "." + trait, defVal);
			savePConfig();
		}
		String time = pConfig.getString("powers." + power + "." + trait);
		int days = 0, hours = 0, minutes = 0, seconds = 0, ticks = 0;
		// Units are parsed in d, h, m, s, t order. Out-of-order text such as "5t2s" reaches the s
		// branch as "5t2" and throws NumberFormatException.
		if(time.contains("d")) {
			int i = time.indexOf("d");
			days = Integer.parseInt(time.substring(0, i));
			time = time.substring(i+1);
		}
		if(time.contains("h")) {
			int i = time.indexOf("h");
			hours = Integer.parseInt(time.substring(0, i));
			time = time.substring(i+1);
		}
		if(time.contains("m")) {
			int i = time.indexOf("m");
			minutes = Integer.parseInt(time.substring(0, i));
			time = time.substring(i+1);
		}
		if(time.contains("s")) {
			int i = time.indexOf("s");
			seconds = Integer.parseInt(time.substring(0, i));
			time = time.substring(i+1);
		}
		if(time.contains("t")) {
			int i = time.indexOf("t");
			ticks = Integer.parseInt(time.substring(0, i));
			time = time.substring(i+1);
		}
		// A day is 24 hours of 72000 ticks, which gives 1728000.
		return (
				(days * 1728000) + (hours * 72000) + (minutes * 1200) + (seconds * 20) + ticks);
	}
}
