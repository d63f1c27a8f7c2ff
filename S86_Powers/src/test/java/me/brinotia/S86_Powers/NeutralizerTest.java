package me.brinotia.S86_Powers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Egg;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerEggThrowEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NeutralizerTest {
	@TempDir
	File folder;
	Host host;
	CraftWorld world;

	@BeforeEach
	void start() throws Exception {
		host = new Host(folder);
		world = host.world;
	}

	/** Whether Haste, which reapplies its effect every 5 ticks, still works for the player. */
	boolean hasted(CraftPlayer player) {
		player.effects.clear();
		host.tick(5);
		return player.effects.containsKey(PotionEffectType.FAST_DIGGING);
	}

	/** A lapis block at x, 64, 0 with a lit redstone torch on top and a lever on its east side. */
	void buildBeacon(int x) {
		world.getBlockAt(x, 64, 0).setType(Material.LAPIS_BLOCK);
		world.getBlockAt(x, 65, 0).setType(Material.REDSTONE_TORCH_ON);
		world.getBlockAt(x + 1, 64, 0).setType(Material.LEVER);
	}

	/** The lapis gets a physics update; the test keeps no reference to the block, as the server does not. */
	void physics(int x) {
		host.fire(new BlockPhysicsEvent(world.getBlockAt(x, 64, 0)));
		System.gc();
	}

	boolean saved() {
		return host.plugin.getConfig().contains("beacons.world.CraftBlock{x=0,y=64,z=0}");
	}

	/** Breaks the block as the server does: the event sees it in place, then it is gone. */
	void breakBlock(CraftPlayer player, int x, int y) {
		host.fire(new BlockBreakEvent(world.getBlockAt(x, y, 0), player));
		world.getBlockAt(x, y, 0).setType(Material.AIR);
	}

	@Test
	void litBeaconTakesPowersInRangeAndGivesThemBack() throws Exception {
		CraftPlayer steve = host.give(host.player("Steve", 10, 0), "Haste");
		assertTrue(hasted(steve));
		buildBeacon(0);
		physics(0);
		assertFalse(hasted(steve));
		assertEquals("Now entering a neutralized zone. Your powers are disabled!", Host.text(steve.messages));
		assertTrue(world.effects.contains("STEP_SOUND 20 10,65,0"));
		// Standing in the zone does not pile up permission attachments.
		host.tick(100);
		Field attachments = PermissibleBase.class.getDeclaredField("attachments");
		attachments.setAccessible(true);
		assertTrue(((List<?>) attachments.get(steve.perm)).size() < 3);
		// The torch burns out: the beacon stays registered but inactive.
		world.getBlockAt(0, 65, 0).setType(Material.REDSTONE_TORCH_OFF);
		physics(0);
		assertTrue(hasted(steve));
		assertEquals("Your powers have returned to you!", Host.text(steve.messages));
		world.getBlockAt(0, 65, 0).setType(Material.REDSTONE_TORCH_ON);
		physics(0);
		assertFalse(hasted(steve));
		// Walking out of range gives them back, walking in takes them again.
		steve.teleport(new Location(world, 30, 64, 0));
		assertTrue(hasted(steve));
		steve.teleport(new Location(world, 10, 64, 0));
		assertFalse(hasted(steve));
		Host.text(steve.messages);
		// Breaking the lever unregisters the beacon at once, though lapis and torch stay.
		assertTrue(saved());
		breakBlock(steve, 1, 64);
		assertFalse(saved());
		assertTrue(hasted(steve));
		assertEquals("Your powers have returned to you!", Host.text(steve.messages));
	}

	@Test
	void beaconSurvivesReload() {
		CraftPlayer steve = host.give(host.player("Steve", 100, 0), "Haste");
		buildBeacon(0);
		physics(0);
		host.tick(1);
		assertTrue(host.plugin.getConfig().getBoolean("beacons.world.CraftBlock{x=0,y=64,z=0}.active"));
		host.command(host.server.console, "powers reload");
		assertTrue(Host.text(host.server.console.messages).contains("Reload successful."));
		System.gc();
		steve.teleport(new Location(world, 10, 64, 0));
		assertFalse(hasted(steve));
		assertEquals("Now entering a neutralized zone. Your powers are disabled!", Host.text(steve.messages));
		// Breaking the lapis unregisters it at once.
		breakBlock(steve, 0, 64);
		assertFalse(saved());
		assertTrue(hasted(steve));
		assertEquals("Your powers have returned to you!", Host.text(steve.messages));
	}

	/** The thrower left-clicks with what is in hand, then throws an egg that lands at x 50. */
	Egg throwEgg(CraftPlayer thrower, ItemStack inHand, boolean armed) {
		thrower.setItemInHand(inHand);
		host.fire(new PlayerInteractEvent(thrower, Action.LEFT_CLICK_AIR, inHand, null, null));
		Egg egg = world.spawn(new Location(world, 50, 64, 0), Egg.class);
		egg.setShooter(thrower);
		// The server asks about hatching when the egg hits, then reports the hit.
		PlayerEggThrowEvent thrown = host.fire(new PlayerEggThrowEvent(thrower, egg, true));
		assertEquals(!armed, thrown.isHatching());
		host.fire(new ProjectileHitEvent(egg));
		return egg;
	}

	@Test
	void armedEggTakesPowersNearWhereItLandsForTheDisableDuration() {
		CraftPlayer steve = host.player("Steve", 0, 0);
		CraftPlayer alex = host.give(host.player("Alex", 52, 0), "Haste");
		CraftPlayer bob = host.give(host.player("Bob", 56, 0), "Haste");
		// A left click arms, a second disarms; the third arms again.
		ItemStack egg = new ItemStack(Material.EGG, 16);
		steve.setItemInHand(egg);
		host.fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_BLOCK, egg, world.getBlockAt(0, 63, 0), null));
		host.fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, egg, null, null));
		assertEquals("Neutralizer armed! You have 10 seconds to throw it!\nNeutralizer disarmed.", Host.text(steve.messages));
		assertEquals(1200, throwEgg(steve, egg, true).getFireTicks());
		assertEquals("Neutralizer armed! You have 10 seconds to throw it!", Host.text(steve.messages));
		assertEquals("Your powers have been disabled by a neutralizer!", Host.text(alex.messages));
		assertTrue(world.effects.contains("STEP_SOUND 20 52,64,0"));
		assertFalse(hasted(alex));
		assertTrue(hasted(bob));
		host.tick(600);
		assertEquals("Your powers have been restored!", Host.text(alex.messages));
		assertTrue(hasted(alex));
		assertEquals("", Host.text(bob.messages));
		// The arm runs out after its 10 seconds, so the next click arms again.
		host.fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, egg, null, null));
		host.tick(200);
		throwEgg(steve, egg, true);
	}

	@Test
	void leftClickWithoutAnEggArmsNothing() {
		CraftPlayer steve = host.player("Steve", 0, 0);
		CraftPlayer alex = host.give(host.player("Alex", 52, 0), "Haste");
		throwEgg(steve, new ItemStack(Material.STONE, 16), false);
		assertEquals("", Host.text(steve.messages));
		assertTrue(hasted(alex));
		assertFalse(Host.text(alex.messages).contains("neutralizer"));
	}
}
