/*
 * Sends /powers lines through Host, either as the console or as players, and then checks the
 * messages the sender received and what the command left in the plugin config. A new Host is built
 * in a fresh temporary folder before each test, so no config or player data carries over from one
 * test to the next. The tests cover help text, player and group records, timed powers, the power
 * list, regions, reload, and which players playerCheck lets a power reach.
 */
package me.brinotia.S86_Powers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Item;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class ComExecTest {
	/**
	 * JUnit gives each test its own empty directory, and it is handed to Host as its base.
	 */
	@TempDir
	File folder;
	Host host;
	FileConfiguration config;

	@BeforeEach
	void start() throws Exception {
		host = new Host(folder);
		config = host.plugin.getConfig();
	}

	/**
	 * Returns the console's messages joined into one string. Every check on it uses contains, so
	 * extra lines do not make a test fail.
	 */
	String run(String line) {
		host.command(host.server.console, line);
		return Host.text(host.server.console.messages);
	}

	/** A player who holds only the .self nodes. */
	CraftPlayer selfOnly(String name) {
		CraftPlayer player = host.player(name, 0, 0);
		// Only the four .self nodes are set, each to true, on an attachment owned by the plugin.
		for (String node : new String[] { "player.set.self", "group.manage.self", "group.set.self", "region.self" }) player.addAttachment(host.plugin, "s86powers." + node, true);
		return player;
	}

	@Test
	void helpShowsEachSenderTheLinesItMayUse() {
		String all = run("powers");
		assertTrue(all.contains("/powers reload") && all.contains("/powers player <player> -d") && all.contains("/powers region -a <id>"));
		CraftPlayer steve = selfOnly("Steve");
		host.command(steve, "powers");
		String self = Host.text(steve.messages);
		assertTrue(self.contains("/powers player <player> <power> -u") && self.contains("/powers group <group> -a <player>"));
		assertFalse(self.contains("/powers reload") || self.contains("-d") || self.contains("-t <time>"));
	}

	@Test
	void playerRecordsAndPowerSlots() {
		assertTrue(run("powers player").contains("Players in database (0): "));
		// Asking about a player who is not yet known both reports it and creates players.<name>.
		assertTrue(run("powers player Steve").contains("Player 'Steve' not found in database, adding to database."));
		assertTrue(config.contains("players.Steve"));
		run("powers player Steve Jackpot");
		assertEquals("Jackpot", config.getString("players.Steve.passive"));
		// A second passive with no -o replaces the first one in the passive slot.
		run("powers player Steve Tracker");
		assertEquals("Tracker", config.getString("players.Steve.passive"));
		// With -o the extra passive goes into passive1 and Tracker stays in passive, which is why
		// the profile lists Tracker before Jackpot.
		assertTrue(run("powers player Steve Jackpot -o").contains("Attempting override..."));
		assertEquals("Jackpot", config.getString("players.Steve.passive1"));
		// A trailing slot name, here defense, picks the slot the power is stored in.
		run("powers player Steve AeroBlade defense");
		assertEquals("AeroBlade", config.getString("players.Steve.defense"));
		assertTrue(run("powers player Steve").contains("Powers: Tracker, Jackpot, AeroBlade"));
		run("powers player Steve Jackpot -u");
		assertFalse(config.contains("players.Steve.passive1"));
		assertTrue(run("powers player").contains("Players in database (1): Steve."));
		run("powers player Steve -d");
		assertFalse(config.contains("players.Steve"));
		run("powers player ASteve");
		run("powers player Steve Jackpot");
		// Setting AeroBlade without a slot name leaves the passive slot holding Jackpot.
		run("powers player Steve AeroBlade");
		assertEquals("Jackpot", config.getString("players.Steve.passive"));
	}

	@Test
	void selfNodesReachOnlyOneself() {
		// A self-only player cannot create records, so the console creates both of them. Steve may
		// then set his own power but not Alex's.
		CraftPlayer steve = selfOnly("Steve");
		host.command(steve, "powers player Alex");
		assertTrue(Host.text(steve.messages).contains("You don't have permission to add players."));
		host.command(host.server.console, "powers player Steve");
		host.command(host.server.console, "powers player Alex");
		host.command(steve, "powers player Steve Jackpot");
		assertEquals("Jackpot", config.getString("players.Steve.passive"));
		host.command(steve, "powers player Alex Jackpot");
		assertTrue(Host.text(steve.messages).contains("You don't have permission to set other players' powers."));
		assertFalse(config.contains("players.Alex.passive"));
	}

	@Test
	void temporaryPowerExpires() {
		CraftPlayer steve = host.player("Steve", 0, 0);
		// 1s becomes 20 ticks. The power works at once without anything written to
		// players.Steve.passive, and it stops working after host.tick(20).
		assertTrue(run("powers player Steve Jackpot -t 1s").contains("Activated Jackpot for player 'Steve' for 20 ticks"));
		assertTrue(host.plugin.check.playerCheck(steve, "Jackpot"));
		assertFalse(config.contains("players.Steve.passive"));
		host.tick(20);
		assertFalse(host.plugin.check.playerCheck(steve, "Jackpot"));
		// A timed power is refused for a player who is not online.
		assertTrue(run("powers player Alex Jackpot -t 1s").contains("player must be online"));
	}

	@Test
	void groupsHoldMembersAndPowers() {
		assertTrue(run("powers group Miners").contains("Group 'Miners' not found in database, creating new group."));
		run("powers group Miners -a Steve");
		assertEquals("Miners", config.getString("players.Steve.group"));
		assertEquals(List.of("Steve"), config.getStringList("groups.Miners.members"));
		assertTrue(run("powers group Miners -a Steve").contains("Player 'Steve' is already in a group."));
		// The group profile lists slots in the order passive, passive1, defense. -r clears both
		// the member list and the player's group key.
		run("powers group Miners Jackpot");
		assertEquals("Jackpot", config.getString("groups.Miners.passive"));
		run("powers group Miners Tracker -o");
		assertEquals("Tracker", config.getString("groups.Miners.passive1"));
		run("powers group Miners AeroBlade defense");
		assertEquals("AeroBlade", config.getString("groups.Miners.defense"));
		String profile = run("powers group Miners");
		assertTrue(profile.contains("Powers: Jackpot, Tracker, AeroBlade") && profile.contains("Members: Steve"));
		run("powers group Miners Tracker -u");
		assertFalse(config.contains("groups.Miners.passive1"));
		assertTrue(run("powers group").contains("Groups in database (1): Miners."));
		run("powers group Miners -r Steve");
		assertFalse(config.contains("players.Steve.group"));
		assertTrue(config.getStringList("groups.Miners.members").isEmpty());
		run("powers group Miners -d");
		assertFalse(config.contains("groups.Miners"));
		// Asking for Miners after -d creates the group again, so the final set works on a new,
		// empty group.
		run("powers group Miners");
		run("powers group AMiners");
		run("powers group Miners Jackpot");
		assertEquals("Jackpot", config.getString("groups.Miners.passive"));
	}

	@Test
	void powerListShowsOnlyUnlockedPowers() throws Exception {
		// The plugin is disabled before pConfig.yml is written and enabled after, so onEnable
		// reads the file. Jackpot is unlocked there and Haste is locked, and only Jackpot shows in
		// the list.
		host.server.getPluginLoader().disablePlugin(host.plugin);
		Path pConfig = new File(host.plugin.getDataFolder(), "pConfig.yml").toPath();
		Files.createDirectories(pConfig.getParent());
		Files.writeString(pConfig, "powers:\n  Jackpot:\n    -lock: false\n  Haste:\n    -lock: true\n");
		host.server.getPluginLoader().enablePlugin(host.plugin);
		String list = run("powers power");
		assertTrue(list.contains("Jackpot") && !list.contains("Haste"));
		// A partial, lower-case name such as jack finds Jackpot. A name that matches no power gets
		// the not-found reply.
		String profile = run("powers power jack");
		assertTrue(profile.contains("Power profile: Jackpot") && profile.contains("Type: Passive") && profile.contains("Users: None."));
		assertTrue(run("powers power Nothing").contains("Power 'Nothing' not found in power database."));
	}

	@Test
	void regionsAreListedAddedAndRemoved() {
		// Registers a region covering -5,0,-5 to 5,255,5 in world before the console adds it as
		// world:spawn.
		host.worldGuard.getRegionManager(host.world).addRegion(new ProtectedRegion("spawn", new int[] { -5, 0, -5 }, new int[] { 5, 255, 5 }));
		run("powers region -a world:spawn");
		assertTrue(config.contains("regions.world.spawn"));
		assertTrue(run("powers region").contains("world: spawn,"));
		// Without the world: prefix the console's add fails with the invalid-world message. Steve
		// stands at 0,0 inside spawn, so he can remove it with no id and then add it again by id
		// alone.
		assertTrue(run("powers region -a spawn").contains("Specified/occupied world is invalid."));
		assertTrue(run("powers region -a world:nowhere").contains("You must specify or occupy a valid region"));
		CraftPlayer steve = selfOnly("Steve");
		host.command(steve, "powers region -r");
		assertFalse(config.contains("regions.world.spawn"));
		host.command(steve, "powers region -a spawn");
		assertTrue(config.contains("regions.world.spawn"));
	}

	@Test
	void regionsNeedWorldGuard() throws Exception {
		// This second Host, in a subfolder, is built so that getWorldGuard returns null, and
		// region commands then report that WorldGuard is missing.
		host = new Host(new File(folder, "noWorldGuard"), false);
		assertNull(host.plugin.getWorldGuard());
		assertTrue(run("powers region").contains("WorldGuard not found."));
	}

	@Test
	void reloadEnablesAgain() {
		// Steve's record is still there after the reload, and the plugin is enabled again when the
		// command returns.
		run("powers player Steve Jackpot");
		assertTrue(run("powers reload").contains("Reload successful."));
		assertTrue(host.plugin.isEnabled());
		assertTrue(run("powers player Steve").contains("Powers: Jackpot"));
	}

	@Test
	void powersReachPlayersInSurvivalOnly() {
		// Steve gets Jackpot directly and Tracker through Miners. Alex gets Tracker from the
		// s86powers.groups.miners node alone, and Bob gets Jackpot from s86powers.use.jackpot. Op
		// status gives Bob nothing more, creative mode turns Steve's powers off, and
		// s86powers.enable set to false turns Bob's off.
		CraftPlayer steve = host.player("Steve", 0, 0), alex = host.player("Alex", 0, 0), bob = host.player("Bob", 0, 0);
		run("powers player Steve Jackpot");
		run("powers group Miners Tracker");
		run("powers group Miners -a Steve");
		assertTrue(host.plugin.check.playerCheck(steve, "Jackpot") && host.plugin.check.playerCheck(steve, "Tracker"));
		run("powers player Alex");
		assertFalse(host.plugin.check.playerCheck(alex, "Tracker"));
		alex.addAttachment(host.plugin, "s86powers.groups.miners", true);
		bob.addAttachment(host.plugin, "s86powers.use.jackpot", true);
		assertTrue(host.plugin.check.playerCheck(alex, "Tracker") && host.plugin.check.playerCheck(bob, "Jackpot"));
		bob.setOp(true);
		assertFalse(host.plugin.check.playerCheck(bob, "Tracker"));
		steve.setGameMode(GameMode.CREATIVE);
		assertFalse(host.plugin.check.playerCheck(steve, "Jackpot"));
		bob.addAttachment(host.plugin, "s86powers.enable", false);
		assertFalse(host.plugin.check.playerCheck(bob, "Jackpot"));
	}

	@Test
	void onlyHoldersSeeAPowerWork() throws Exception {
		// A coal-chance of 100 makes Jackpot's stored threshold 1 - 100/100 = 0, so nearly every
		// roll pays out. The config is saved and reloaded so that Jackpot reads the new value.
		// Alex breaks the ore first and Steve second, and only Steve holds the power, so exactly
		// one diamond appears.
		host.plugin.pConfig.set("powers.Jackpot.coal-chance", 100.0);
		host.plugin.pConfig.save(new File(host.plugin.getDataFolder(), "pConfig.yml"));
		run("powers reload");
		CraftPlayer steve = host.give(host.player("Steve", 0, 0), "Jackpot"), alex = host.player("Alex", 0, 0);
		for (CraftPlayer player : new CraftPlayer[] { alex, steve }) {
			host.world.getBlockAt(5, 60, 5).setType(Material.COAL_ORE);
			host.fire(new BlockBreakEvent(host.world.getBlockAt(5, 60, 5), player));
		}
		assertEquals(1, host.world.entities.stream().filter(e -> e instanceof Item && ((Item) e).getItemStack().getType() == Material.DIAMOND).count());
	}
}
