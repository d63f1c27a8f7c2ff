package me.brinotia.S86_Powers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Zombie;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The seven powers of part 001, each used as a player would. Steve stands at 0, 64, 0 facing +z. */
public class Part001PowersTest {
	@TempDir
	File folder;
	Host host;
	CraftPlayer steve;

	@BeforeEach
	void start() throws Exception {
		host = new Host(folder);
		steve = host.player("Steve", 0, 0);
	}

	/** The stand-in finds neighbours by their feet, so mobs that must meet a flying item stand at its height. */
	LivingEntity zombie(double x, double y, double z) {
		return host.world.spawn(new Location(host.world, x, y, z), Zombie.class);
	}

	<T extends Entity> List<T> spawned(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Entity entity : host.world.getEntities()) if (type.isInstance(entity)) list.add(type.cast(entity));
		return list;
	}

	@Test
	void aeroBladeGustPushesAndHurtsOncePerGustWithinRange() {
		host.give(steve, "AeroBlade");
		steve.setItemInHand(new ItemStack(Material.IRON_SWORD));
		LivingEntity near = zombie(0, 65, 5.5), far = zombie(0, 65, 18.5);
		host.fire(new PlayerAnimationEvent(steve));
		assertTrue(host.world.effects.contains("GHAST_SHOOT 0 0,64,0"));
		host.tick(16);
		assertEquals(19, near.getHealth());
		assertTrue(near.getVelocity().getZ() > 1);
		assertEquals(20, far.getHealth());
		assertEquals(20, steve.getHealth());
		host.tick(5);
		assertTrue(spawned(Item.class).isEmpty());
		host.fire(new PlayerAnimationEvent(steve));
		host.tick(16);
		assertEquals(18, near.getHealth());
	}

	@Test
	void bloodbendHoldsAndDrainsTargetToFeedThenHealUser() {
		host.give(steve, "Bloodbend");
		CraftPlayer alex = host.player("Alex", 0, 3);
		steve.foodLevel = 18;
		steve.setHealth(17);
		host.fire(new PlayerInteractEntityEvent(steve, alex));
		assertTrue(Host.text(alex.messages).contains("Your muscles freeze up"));
		assertTrue(host.world.effects.contains("GHAST_SHRIEK 0 0,64,0"));
		host.tick(20);
		assertEquals(15, alex.getHealth());
		assertEquals(0.1, alex.getVelocity().getY(), 1e-9);
		assertEquals(20, steve.getFoodLevel());
		assertEquals(20, steve.getHealth());
		host.tick(20);
		assertEquals(15, alex.getHealth());
	}

	@Test
	void cookieStarsThrowsOneCookieThatHurtsWhatItPasses() {
		host.give(steve, "CookieStars");
		steve.setItemInHand(new ItemStack(Material.COOKIE, 3));
		LivingEntity zombie = zombie(0, 65, 2);
		host.fire(new PlayerAnimationEvent(steve));
		Item cookie = spawned(Item.class).get(0);
		assertEquals(Material.COOKIE, cookie.getItemStack().getType());
		assertEquals(3, cookie.getVelocity().getZ(), 1e-9);
		assertEquals(2, steve.getItemInHand().getAmount());
		host.tick(1);
		assertEquals(15, zombie.getHealth());
	}

	@Test
	void cookieStarsCooldownHoldsBackTheNextThrow() {
		host.give(steve, "CookieStars");
		steve.setItemInHand(new ItemStack(Material.COOKIE, 3));
		host.fire(new PlayerAnimationEvent(steve));
		host.fire(new PlayerAnimationEvent(steve));
		assertEquals(1, spawned(Item.class).size());
		assertEquals(2, steve.getItemInHand().getAmount());
	}

	@Test
	void timeBombUsesOneTntAndExplodesAtTargetAfterCountdown() {
		host.give(steve, "TimeBomb");
		steve.setItemInHand(new ItemStack(Material.TNT, 3));
		LivingEntity zombie = zombie(0, 64, 3);
		host.fire(new PlayerInteractEntityEvent(steve, zombie));
		assertEquals(2, steve.getItemInHand().getAmount());
		host.tick(100);
		assertTrue(spawned(TNTPrimed.class).isEmpty());
		assertTrue(host.world.effects.contains("STEP_SOUND " + Material.EMERALD_BLOCK.getId() + " 0,64,3"));
		host.tick(1);
		TNTPrimed bomb = spawned(TNTPrimed.class).get(0);
		assertEquals(zombie.getLocation(), bomb.getLocation());
		assertEquals(0, bomb.getFuseTicks());
		assertEquals(4.0f, bomb.getYield());
		List<Block> blocks = new ArrayList<Block>(List.of(host.world.getBlockAt(0, 63, 3)));
		host.fire(new EntityExplodeEvent(bomb, bomb.getLocation(), blocks, 4.0f));
		assertTrue(blocks.isEmpty());
	}

	@Test
	void enderFinesseSpeedBlinkPearlSafetyAndRefund() {
		host.give(steve, "EnderFinesse");
		steve.sprinting = true;
		host.tick(1);
		PotionEffect speed = steve.effects.get(PotionEffectType.SPEED);
		assertEquals(1, speed.getAmplifier());
		assertEquals(5, speed.getDuration());
		// A wall two blocks thick, clicked at head height: the blink lands just past it.
		for (int z = 3; z <= 4; z++) for (int y = 64; y <= 65; y++) host.world.getBlockAt(0, y, z).setType(Material.STONE);
		steve.setItemInHand(new ItemStack(Material.ENDER_PEARL, 2));
		host.fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_BLOCK, steve.getItemInHand(), host.world.getBlockAt(0, 65, 3), BlockFace.NORTH));
		assertEquals(new Location(host.world, 0, 64, 5), steve.getLocation());
		assertEquals(1, steve.getItemInHand().getAmount());
		EnderPearl pearl = steve.launchProjectile(EnderPearl.class);
		host.fire(new ProjectileLaunchEvent(pearl));
		assertEquals(2, steve.getItemInHand().getAmount());
		assertTrue(host.fire(new EntityDamageByEntityEvent(pearl, steve, DamageCause.FALL, 5)).isCancelled());
	}

	@Test
	void jackpotPaysADiamondForOreButNotForOrePlacedByTheHolder() throws Exception {
		// A chance of 100 makes every iron ore pay.
		host.server.getPluginLoader().disablePlugin(host.plugin);
		Files.writeString(new File(host.plugin.getDataFolder(), "pConfig.yml").toPath(), "powers:\n  Jackpot:\n    iron-chance: 100\n    redstone-chance: 100\n");
		host.server.getPluginLoader().enablePlugin(host.plugin);
		host.give(steve, "Jackpot");
		Block ore = host.world.getBlockAt(0, 60, 0), placed = host.world.getBlockAt(1, 64, 0);
		ore.setType(Material.IRON_ORE);
		host.fire(new BlockBreakEvent(ore, steve));
		assertEquals(Material.DIAMOND, spawned(Item.class).get(0).getItemStack().getType());
		placed.setType(Material.IRON_ORE);
		host.fire(new BlockPlaceEvent(placed, new ItemStack(Material.IRON_ORE), steve));
		host.fire(new BlockBreakEvent(placed, steve));
		assertEquals(1, spawned(Item.class).size());
		ore.setType(Material.GLOWING_REDSTONE_ORE);
		host.fire(new BlockBreakEvent(ore, steve));
		assertEquals(2, spawned(Item.class).size());
	}

	@Test
	void trackerReportsDistanceWhileCompassIsCarried() {
		host.give(steve, "Tracker");
		LivingEntity zombie = zombie(0, 64, 10);
		host.fire(new PlayerInteractEntityEvent(steve, zombie));
		assertEquals("Now tracking Zombie.", Host.text(steve.messages));
		host.tick(21);
		assertEquals("", Host.text(steve.messages));
		steve.getInventory().setItem(1, new ItemStack(Material.COMPASS));
		host.tick(1);
		assertEquals("Target is 10 meters away.", Host.text(steve.messages));
		assertEquals(zombie.getLocation(), steve.getCompassTarget());
		host.fire(new EntityDeathEvent(zombie, new ArrayList<ItemStack>()));
		assertEquals("Target killed, no longer tracking.", Host.text(steve.messages));
	}
}
