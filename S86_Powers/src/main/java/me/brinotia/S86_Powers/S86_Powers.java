/*
 * Starts the plugin by loading the power database and the two power configs, building the shared
 * helpers, binding /powers to its command executor and creating each power whose -lock setting is
 * not true. Powers reach the helpers through the public fields of the plugin instance passed to
 * their constructors. CookieStars, TimeBomb, Tracker and Jackpot each copy plugin.check and read
 * their settings through plugin.pCheck in the constructor, so both must be assigned before any
 * power is created. CookieStars, TimeBomb and Tracker also register as listeners and start a
 * repeating task there. getWorldGuard hands the region plugin to callers, or null when it is
 * absent.
 */
package me.brinotia.S86_Powers;

import java.io.File;

import me.brinotia.S86_Powers.Powers.Defense.Adaptability;
import me.brinotia.S86_Powers.Powers.Defense.Blastwave;
import me.brinotia.S86_Powers.Powers.Defense.Bulwark;
import me.brinotia.S86_Powers.Powers.Defense.Decoy;
import me.brinotia.S86_Powers.Powers.Defense.Electrified;
import me.brinotia.S86_Powers.Powers.Defense.EnderPosse;
import me.brinotia.S86_Powers.Powers.Defense.EnderSoul;
import me.brinotia.S86_Powers.Powers.Defense.Evasion;
import me.brinotia.S86_Powers.Powers.Defense.Godspeed;
import me.brinotia.S86_Powers.Powers.Defense.GrapplingHook;
import me.brinotia.S86_Powers.Powers.Defense.NetherCloak;
import me.brinotia.S86_Powers.Powers.Defense.Pulse;
import me.brinotia.S86_Powers.Powers.Defense.RocketBoots;
import me.brinotia.S86_Powers.Powers.Defense.SnowMiser;
import me.brinotia.S86_Powers.Powers.Defense.SpawnCrafter;
import me.brinotia.S86_Powers.Powers.Defense.WebWall;
import me.brinotia.S86_Powers.Powers.Defense.WolfPack;
import me.brinotia.S86_Powers.Powers.Defense.Zombify;
import me.brinotia.S86_Powers.Powers.NeutralizerBeacon;
import me.brinotia.S86_Powers.Powers.NeutralizerGrenade;
import me.brinotia.S86_Powers.Powers.Offense.AeroBlade;
import me.brinotia.S86_Powers.Powers.Offense.BlastBlade;
import me.brinotia.S86_Powers.Powers.Offense.Bloodbend;
import me.brinotia.S86_Powers.Powers.Offense.Brawler;
import me.brinotia.S86_Powers.Powers.Offense.CookieStars;
import me.brinotia.S86_Powers.Powers.Offense.Eldruin;
import me.brinotia.S86_Powers.Powers.Offense.Geomancer;
import me.brinotia.S86_Powers.Powers.Offense.Gunblade;
import me.brinotia.S86_Powers.Powers.Offense.MasterSword;
import me.brinotia.S86_Powers.Powers.Offense.MobTamer;
import me.brinotia.S86_Powers.Powers.Offense.Molotov;
import me.brinotia.S86_Powers.Powers.Offense.Mortar;
import me.brinotia.S86_Powers.Powers.Offense.PyroBow;
import me.brinotia.S86_Powers.Powers.Offense.SoulShatter;
import me.brinotia.S86_Powers.Powers.Offense.SummonBlaze;
import me.brinotia.S86_Powers.Powers.Offense.ThunderBow;
import me.brinotia.S86_Powers.Powers.Offense.TimeBomb;
import me.brinotia.S86_Powers.Powers.Passive.AcidBlood;
import me.brinotia.S86_Powers.Powers.Passive.Aquaphile;
import me.brinotia.S86_Powers.Powers.Passive.Arachnophile;
import me.brinotia.S86_Powers.Powers.Passive.CookieRain;
import me.brinotia.S86_Powers.Powers.Passive.Diversion;
import me.brinotia.S86_Powers.Powers.Passive.EnderFinesse;
import me.brinotia.S86_Powers.Powers.Passive.FeatherFall;
import me.brinotia.S86_Powers.Powers.Passive.FireAura;
import me.brinotia.S86_Powers.Powers.Passive.Haste;
import me.brinotia.S86_Powers.Powers.Passive.HolyAura;
import me.brinotia.S86_Powers.Powers.Passive.Jackpot;
import me.brinotia.S86_Powers.Powers.Passive.Lycanthropy;
import me.brinotia.S86_Powers.Powers.Passive.Photosynthesis;
import me.brinotia.S86_Powers.Powers.Passive.Sonar;
import me.brinotia.S86_Powers.Powers.Passive.StormChaser;
import me.brinotia.S86_Powers.Powers.Passive.SugarHigh;
import me.brinotia.S86_Powers.Powers.Passive.Tracker;
import me.brinotia.S86_Powers.Powers.Passive.Vampirism;
import me.brinotia.S86_Powers.Powers.Passive.WaterBarrier;
import me.brinotia.S86_Powers.Utils.PacketMaker;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

/**
 * Shared state sits in public fields so that power classes and helpers can take what they need
 * from the plugin instance. Until onEnable has run these fields are unset.
 */
public class S86_Powers extends JavaPlugin {
	/**
	 * Each power calls playerCheck with its own name before acting for a player, and CookieStars
	 * calls bypass just before it deals damage.
	 */
	public Checks check;
	/**
	 * Reads per-power settings by power name and key through getInt, getTicks, getDouble,
	 * getBoolean and getItem. The tests write them under powers.<power>.<key> in pConfig.yml.
	 */
	public PChecks pCheck;
	public ComExec comExec;
	public WGExec wgExec;
	public PacketMaker pMaker;
	/**
	 * powersDB and defPConfig are read from files packed in the plugin jar, while pConfig is read
	 * from the data folder and so holds this server's own settings.
	 */
	public FileConfiguration powersDB, pConfig, defPConfig;
	
	/**
	 * Runs on every enable, including the one after /powers reload, and each field is assigned
	 * afresh each time.
	 */
	@Override
	public void onEnable() {
		powersDB = YamlConfiguration.loadConfiguration(getResource("powersDB.yml"));
		defPConfig = YamlConfiguration.loadConfiguration(getResource("pConfig.yml"));
		// This file is read from the data folder rather than the jar, so settings saved there
		// before a reload take effect. The Jackpot test with coal-chance 100 relies on this.
		pConfig = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "pConfig.yml"));
		comExec = new ComExec(this);
		// check and pCheck have to be assigned before the power constructors further down, because
		// those constructors read both fields at once.
		check = new Checks(this);
		pCheck = new PChecks(this);
		pMaker = new PacketMaker(this);
		// WGExec keeps the configuration object that getConfig returns at this moment.
		wgExec = new WGExec(this);
		// The powers command must be declared in the plugin description, since getCommand returns
		// null otherwise and this call would then throw.
		getCommand("powers").setExecutor(comExec);
		// Each power starts unless its -lock is true. Reading -lock also writes it to pConfig,
		// which is what makes /powers power list the power.
		if(!pCheck.getBoolean("AeroBlade", "-lock")) new AeroBlade(this);
		if(!pCheck.getBoolean("Bloodbend", "-lock")) new Bloodbend(this);
		if(!pCheck.getBoolean("CookieStars", "-lock")) new CookieStars(this);
		if(!pCheck.getBoolean("TimeBomb", "-lock")) new TimeBomb(this);
		if(!pCheck.getBoolean("EnderFinesse", "-lock")) new EnderFinesse(this);
		if(!pCheck.getBoolean("Jackpot", "-lock")) new Jackpot(this);
		if(!pCheck.getBoolean("Tracker", "-lock")) new Tracker(this);
		if(!pCheck.getBoolean("Electrified", "-lock")) new Electrified(this);
		if(!pCheck.getBoolean("EnderSoul", "-lock")) new EnderSoul(this);
		if(!pCheck.getBoolean("NetherCloak", "-lock")) new NetherCloak(this);
		if(!pCheck.getBoolean("EnderPosse", "-lock")) new EnderPosse(this);
		if(!pCheck.getBoolean("Evasion", "-lock")) new Evasion(this);
		if(!pCheck.getBoolean("Godspeed", "-lock")) new Godspeed(this);
		if(!pCheck.getBoolean("Pulse", "-lock")) new Pulse(this);
		if(!pCheck.getBoolean("RocketBoots", "-lock")) new RocketBoots(this);
		if(!pCheck.getBoolean("SnowMiser", "-lock")) new SnowMiser(this);
		if(!pCheck.getBoolean("SpawnCrafter", "-lock")) new SpawnCrafter(this);
		if(!pCheck.getBoolean("WebWall", "-lock")) new WebWall(this);
		if(!pCheck.getBoolean("WolfPack", "-lock")) new WolfPack(this);
		if(!pCheck.getBoolean("Zombify", "-lock")) new Zombify(this);
		if(!pCheck.getBoolean("Gunblade", "-lock")) new Gunblade(this);
		if(!pCheck.getBoolean("MasterSword", "-lock")) new MasterSword(this);
		if(!pCheck.getBoolean("MobTamer", "-lock")) new MobTamer(this);
		if(!pCheck.getBoolean("Molotov", "-lock")) new Molotov(this);
		if(!pCheck.getBoolean("Mortar", "-lock")) new Mortar(this);
		if(!pCheck.getBoolean("PyroBow", "-lock")) new PyroBow(this);
		if(!pCheck.getBoolean("SoulShatter", "-lock")) new SoulShatter(this);
		if(!pCheck.getBoolean("SummonBlaze", "-lock")) new SummonBlaze(this);
		if(!pCheck.getBoolean("ThunderBow", "-lock")) new ThunderBow(this);
		if(!pCheck.getBoolean("AcidBlood", "-lock")) new AcidBlood(this);
		if(!pCheck.getBoolean("Aquaphile", "-lock")) new Aquaphile(this);
		if(!pCheck.getBoolean("Arachnophile", "-lock")) new Arachnophile(this);
		if(!pCheck.getBoolean("CookieRain", "-lock")) new CookieRain(this);
		if(!pCheck.getBoolean("Diversion", "-lock")) new Diversion(this);
		if(!pCheck.getBoolean("FeatherFall", "-lock")) new FeatherFall(this);
		if(!pCheck.getBoolean("Lycanthropy", "-lock")) new Lycanthropy(this);
		if(!pCheck.getBoolean("Photosynthesis", "-lock")) new Photosynthesis(this);
		if(!pCheck.getBoolean("Sonar", "-lock")) new Sonar(this);
		if(!pCheck.getBoolean("StormChaser", "-lock")) new StormChaser(this);
		if(!pCheck.getBoolean("SugarHigh", "-lock")) new SugarHigh(this);
		if(!pCheck.getBoolean("Vampirism", "-lock")) new Vampirism(this);
		if(!pCheck.getBoolean("WaterBarrier", "-lock")) new WaterBarrier(this);
		if(!pCheck.getBoolean("NeutralizerBeacon", "-lock")) new NeutralizerBeacon(this);
		if(!pCheck.getBoolean("NeutralizerGrenade", "-lock")) new NeutralizerGrenade(this);
		if(!pCheck.getBoolean("Adaptability", "-lock")) new Adaptability(this);
		if(!pCheck.getBoolean("Blastwave", "-lock")) new Blastwave(this);
		if(!pCheck.getBoolean("Bulwark", "-lock")) new Bulwark(this);
		if(!pCheck.getBoolean("Decoy", "-lock")) new Decoy(this);
		if(!pCheck.getBoolean("GrapplingHook", "-lock")) new GrapplingHook(this);
		if(!pCheck.getBoolean("BlastBlade", "-lock")) new BlastBlade(this);
		if(!pCheck.getBoolean("Brawler", "-lock")) new Brawler(this);
		if(!pCheck.getBoolean("Eldruin", "-lock")) new Eldruin(this);
		if(!pCheck.getBoolean("Geomancer", "-lock")) new Geomancer(this);
		if(!pCheck.getBoolean("FireAura", "-lock")) new FireAura(this);
		if(!pCheck.getBoolean("Haste", "-lock")) new Haste(this);
		if(!pCheck.getBoolean("HolyAura", "-lock")) new HolyAura(this);
	}
	
	/**
	 * Looks the region plugin up by name on each call. It returns null both when nothing named
	 * WorldGuard is loaded and when the plugin by that name is not a WorldGuardPlugin, so callers
	 * must check for null before they touch regions.
	 */
	public WorldGuardPlugin getWorldGuard() {
		Plugin worldGuard = getServer().getPluginManager().getPlugin("WorldGuard");
		if(worldGuard instanceof WorldGuardPlugin) {
			return (WorldGuardPlugin) worldGuard;
		} else {
			return null;
		}
	}
}
