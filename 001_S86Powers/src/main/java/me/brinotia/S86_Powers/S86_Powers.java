package me.brinotia.S86_Powers;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class S86_Powers extends JavaPlugin {
	public Checks check;
	public PChecks pCheck;
	public ComExec comExec;
	public WGExec wgExec;
	public FileConfiguration powersDB, pConfig, defPConfig;
	
	@Override
	public void onEnable() {
		powersDB = YamlConfiguration.loadConfiguration(getResource("powersDB.yml"));
		defPConfig = YamlConfiguration.loadConfiguration(getResource("pConfig.yml"));
		pConfig = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "pConfig.yml"));
		comExec = new ComExec(this);
		check = new Checks(this);
		pCheck = new PChecks(this);
		wgExec = new WGExec(this);
		getCommand("powers").setExecutor(comExec);
	}
	
	public WorldGuardPlugin getWorldGuard() {
		Plugin worldGuard = getServer().getPluginManager().getPlugin("WorldGuard");
		if(worldGuard instanceof WorldGuardPlugin) {
			return (WorldGuardPlugin) worldGuard;
		} else {
			return null;
		}
	}
}
