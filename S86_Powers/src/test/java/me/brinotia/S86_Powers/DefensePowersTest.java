/*
 * Runs each defensive power through its event handlers and server ticks on a fresh Host per test,
 * and asserts what the plug-in leaves on players, mobs, blocks and packets. Each test grants a
 * power to Steve with the console command through Host.give, then fires hand-built Bukkit events
 * through Host.fire. Host.fire returns the same event, so a test can read back its cancelled flag,
 * damage or lists. Time passes only through Host.tick, so cooldowns and periodic checks are
 * counted in whole server ticks. Host.text returns and clears a player's messages, so each check
 * sees only what arrived since the last call.
 */
package me.brinotia.S86_Powers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Packet;
import net.minecraft.server.Packet20NamedEntitySpawn;
import net.minecraft.server.Packet29DestroyEntity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.entity.CraftSheep;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creature;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fish;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.Spider;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetEvent.TargetReason;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DefensePowersTest {
	/**
	 * JUnit makes a new empty folder for every test, and Host builds its server in it, so files
	 * written by one test never reach the next.
	 */
	@TempDir
	File folder;
	Host host;
	CraftWorld world;
	CraftPlayer steve;

	/**
	 * Runs before every test, so each test starts with a new server with WorldGuard enabled, and
	 * Steve standing at 0, 64, 0, which the location and direction checks below assume.
	 */
	@BeforeEach
	void start() throws Exception {
		host = new Host(folder);
		world = host.world;
		steve = host.player("Steve", 0, 0);
	}

	/**
	 * Every point a test builds lies in the shared world, so positions compare equal to entity
	 * locations by value.
	 */
	Location at(double x, double y, double z) {
		return new Location(world, x, y, z);
	}

	<T extends Entity> List<T> spawned(Class<T> type) {
		// Scans the world's full entity list on each call, so counts include entities spawned
		// earlier in the test and any still present after a power acted.
		List<T> list = new ArrayList<T>();
		for (Entity entity : world.getEntities()) if (type.isInstance(entity)) list.add(type.cast(entity));
		return list;
	}

	/**
	 * Cause and damage are fixed at ENTITY_ATTACK and 4 even when the damager is an arrow or
	 * primed TNT, so only the damager varies between these hits.
	 */
	EntityDamageByEntityEvent hit(Entity damager, Entity victim) {
		return host.fire(new EntityDamageByEntityEvent(damager, victim, DamageCause.ENTITY_ATTACK, 4));
	}

	/**
	 * Block and face are null as for a click in the air; the event carries whatever Steve holds,
	 * so the held stack decides which power reacts.
	 */
	void click(Action action) {
		host.fire(new PlayerInteractEvent(steve, action, steve.getItemInHand(), null, null));
	}

	/**
	 * Reads the stack in Steve's hand, so it shows how many items a power has used.
	 */
	int amountInHand() {
		return steve.getItemInHand().getAmount();
	}

	/**
	 * Has no damager, so only the cause and amount reach the power, and the returned event shows
	 * the damage after the power changed it.
	 */
	EntityDamageEvent hurt(DamageCause cause, int damage) {
		return host.fire(new EntityDamageEvent(steve, cause, damage));
	}

	@Test
	void adaptabilityTakesOffArmourAndResistsTheLastCause() {
		host.give(steve, "Adaptability");
		// The level is set before the power acts, since a power may read the holder's level when
		// it runs.
		steve.level = 30;
		// Bukkit orders armour as boots, leggings, chestplate, helmet, so only the helmet slot is
		// filled.
		steve.getInventory().setArmorContents(new ItemStack[] { null, null, null, new ItemStack(Material.IRON_HELMET) });
		// After 5 ticks the helmet has been taken off and moved into the first inventory slot,
		// with a warning message.
		host.tick(5);
		assertEquals(Material.AIR, steve.getInventory().getHelmet().getType());
		assertEquals(Material.IRON_HELMET, steve.getInventory().getItem(0).getType());
		assertTrue(Host.text(steve.messages).contains("Your power prevents you from equipping armor!"));
		// A hit of a kind that is not yet resisted comes through doubled (fall 2 gives 4, attack 4
		// gives 8), and the message shows the resistance switching; a repeat of the resisted kind
		// is cut (attack 9 gives 6).
		assertEquals(4, hurt(DamageCause.FALL, 2).getDamage());
		assertTrue(Host.text(steve.messages).contains("Now increasing explosion resistance."));
		assertEquals(8, hurt(DamageCause.ENTITY_ATTACK, 4).getDamage());
		assertTrue(Host.text(steve.messages).contains("Now increasing physical resistance."));
		assertEquals(6, hurt(DamageCause.ENTITY_ATTACK, 9).getDamage());
		assertTrue(Host.text(steve.messages).contains("Increased physical resistance to 55%."));
		// CONTACT is cut as well while physical resistance is on (9 gives 4), but the fall that
		// follows is doubled again (3 gives 6).
		assertEquals(4, hurt(DamageCause.CONTACT, 9).getDamage());
		assertEquals(6, hurt(DamageCause.FALL, 3).getDamage());
	}

	@Test
	void blastwaveLaunchesRingsFireAndShieldsDuringCooldown() {
		host.give(steve, "Blastwave");
		steve.setItemInHand(new ItemStack(Material.BLAZE_ROD, 2));
		// One blaze rod of the two is used for the launch.
		click(Action.RIGHT_CLICK_AIR);
		assertEquals(1, steve.getItemInHand().getAmount());
		// The launch pushes Steve up by 1.5 and along negative z by 1.5, with no sideways part.
		Vector v = steve.getVelocity();
		assertArrayEquals(new double[] { 0, 1.5, -1.5 }, new double[] { v.getX(), v.getY(), v.getZ() }, 1e-9);
		// Fire is laid in rings that grow outward: after 5 ticks the block at 1, 64, 1 burns but
		// 2, 64, 0 is still air, and 5 ticks later that farther block burns too.
		host.tick(5);
		assertEquals(Material.FIRE, host.world.getBlockAt(1, 64, 1).getType());
		assertEquals(Material.AIR, host.world.getBlockAt(2, 64, 0).getType());
		host.tick(5);
		assertEquals(Material.FIRE, host.world.getBlockAt(2, 64, 0).getType());
		// The power's fire neither spreads nor burns nearby blocks, so both events come back
		// cancelled.
		assertTrue(host.fire(new BlockSpreadEvent(host.world.getBlockAt(3, 64, 0), host.world.getBlockAt(2, 64, 0))).isCancelled());
		assertTrue(host.fire(new BlockBurnEvent(host.world.getBlockAt(3, 65, 0))).isCancelled());
		// Fall damage is cancelled during the cooldown, 10 ticks after the launch.
		assertTrue(hurt(DamageCause.FALL, 6).isCancelled());
		// 60 ticks after the launch the shield is gone, so the same fall goes through.
		host.tick(50);
		assertFalse(hurt(DamageCause.FALL, 6).isCancelled());
	}

	@Test
	void blastwaveDuringCooldownDoesNothing() {
		host.give(steve, "Blastwave");
		steve.setItemInHand(new ItemStack(Material.BLAZE_ROD, 2));
		click(Action.RIGHT_CLICK_AIR);
		// The velocity is cleared, so any push from the second click would show.
		steve.setVelocity(new Vector());
		// 55 ticks is still inside the cooldown, since the first test's shield only ended by tick
		// 60.
		host.tick(55);
		click(Action.RIGHT_CLICK_AIR);
		assertEquals(1, steve.getItemInHand().getAmount());
		assertEquals(0, steve.getVelocity().length());
	}

	@Test
	void bulwarkTurnsBlockedHitsIntoWearAndHungerAndBlockingCostsHunger() {
		host.give(steve, "Bulwark");
		steve.setItemInHand(new ItemStack(Material.DIAMOND_SWORD));
		steve.blocking = true;
		steve.foodLevel = 17;
		Zombie zombie = host.world.spawn(new Location(host.world, 1, 64, 0), Zombie.class);
		// A blocked hit of 5 from a zombie is cancelled; the damage goes into the sword instead.
		assertTrue(host.fire(new EntityDamageByEntityEvent(zombie, steve, DamageCause.ENTITY_ATTACK, 5)).isCancelled());
		// Sword wear rises by exactly the blocked damage, 5, and food goes from 17 to 20.
		assertEquals(5, steve.getItemInHand().getDurability());
		assertEquals(20, steve.getFoodLevel());
		// 25 ticks spent blocking cost one food point, from 20 to 19.
		host.tick(25);
		assertEquals(19, steve.getFoodLevel());
	}

	/**
	 * Packets the player's connection has recorded, oldest first, so index 0 is the first packet
	 * sent after the player joined.
	 */
	static List<Packet> sent(CraftPlayer player) {
		return player.getHandle().netServerHandler.sent;
	}

	@Test
	void decoyShowsTheCreatureAsItsOwnerUntilItDies() {
		CraftPlayer alex = host.player("Alex", 5, 5);
		host.give(steve, "Decoy");
		steve.getInventory().setItem(0, new ItemStack(Material.BLAZE_ROD));
		Zombie zombie = host.world.spawn(new Location(host.world, 10.5, 64, 0, 90, 0), Zombie.class);
		// Interacting with the zombie while a blaze rod sits in the first slot turns it into a
		// decoy.
		host.fire(new PlayerInteractEntityEvent(steve, zombie));
		Packet20NamedEntitySpawn spawn = (Packet20NamedEntitySpawn) sent(alex).get(0);
		assertEquals(zombie.getEntityId(), spawn.a);
		assertEquals("Steve", spawn.b);
		// The fields match the zombie's x 10.5 and y 64 scaled by 32, z 0, and its yaw of 90
		// degrees as 64 of 256 steps; the held item is the blaze rod from Steve's first slot.
		assertArrayEquals(new int[] { 336, 2048, 0, 64, Material.BLAZE_ROD.getId() }, new int[] { spawn.c, spawn.d, spawn.e, spawn.f, spawn.h });
		assertTrue(sent(steve).get(0) instanceof Packet20NamedEntitySpawn);
		// After 5 ticks Alex has been sent one more packet for the decoy.
		host.tick(5);
		assertEquals(2, sent(alex).size());
		List<ItemStack> drops = new ArrayList<ItemStack>(List.of(new ItemStack(Material.ROTTEN_FLESH)));
		// When the decoy dies its drops are removed, and Alex gets a destroy packet for the
		// zombie's entity id as his third packet.
		host.fire(new EntityDeathEvent(zombie, drops));
		assertTrue(drops.isEmpty());
		assertEquals(zombie.getEntityId(), ((Packet29DestroyEntity) sent(alex).get(2)).a[0]);
	}

	@Test
	void electrifiedStrikesTheAttackerOfABlockingHolderOncePerCooldown() {
		host.give(steve, "Electrified");
		steve.blocking = true;
		Zombie zombie = world.spawn(at(2, 64, 0), Zombie.class);
		hit(zombie, steve);
		// Hitting Steve while he blocks calls exactly one lightning strike, at the zombie's
		// location.
		assertEquals(1, spawned(LightningStrike.class).size());
		assertEquals(zombie.getLocation(), spawned(LightningStrike.class).get(0).getLocation());
		// Lightning damage to the holder is cancelled, so the strike that hits the attacker spares
		// Steve.
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.LIGHTNING, 5)).isCancelled());
		host.tick(95);
		hit(zombie, steve);
		// After 95 ticks the cooldown is not yet over, so a second hit calls no new strike.
		assertEquals(1, spawned(LightningStrike.class).size());
		// A cooldown of 20 counts, one per 5 ticks, is over after 100 ticks.
		host.tick(5);
		hit(zombie, steve);
		assertEquals(2, spawned(LightningStrike.class).size());
	}

	@Test
	void enderSoulPutsThePearlThrowerAndTheBlockerBehindTheTargetWithCappedHelpers() {
		host.give(steve, "EnderSoul");
		steve.level = 30;
		Zombie zombie = world.spawn(at(10, 64, 10), Zombie.class);
		// Steve throws a pearl, and the launch event lets the power see it.
		EnderPearl pearl = steve.launchProjectile(EnderPearl.class);
		host.fire(new ProjectileLaunchEvent(pearl));
		host.tick(1);
		assertTrue(steve.getInventory().contains(Material.ENDER_PEARL, 1));
		// The pearl hitting the zombie moves Steve behind the zombie instead of to the pearl.
		host.fire(new EntityDamageByEntityEvent(pearl, zombie, DamageCause.PROJECTILE, 0));
		// The zombie looks to +z, so one block behind it is z 9.
		assertEquals(at(10, 64, 9), steve.getLocation());
		// The normal ender pearl teleport is cancelled, so Steve is not moved twice.
		assertTrue(host.fire(new PlayerTeleportEvent(steve, at(0, 64, 0), pearl.getLocation(), TeleportCause.ENDER_PEARL)).isCancelled());
		steve.blocking = true;
		// While Steve blocks, a hit from an arrow is cancelled.
		assertTrue(hit(world.spawn(at(0, 64, 0), Arrow.class), steve).isCancelled());
		hit(world.spawn(at(0, 64, 0), TNTPrimed.class), steve);
		hit(steve.launchProjectile(Arrow.class), steve);
		// Each blocked zombie hit is cancelled and puts Steve back behind the zombie, however
		// often it happens.
		for (int i = 0; i < 3; i++) {
			steve.teleport(at(0, 64, 0));
			assertTrue(hit(zombie, steve).isCancelled());
			assertEquals(at(10, 64, 9), steve.getLocation());
		}
		// Once Steve stops blocking, a hit from his own arrow is taken.
		steve.blocking = false;
		hit(steve.launchProjectile(Arrow.class), steve);
		List<Enderman> helpers = spawned(Enderman.class);
		// After all these hits only three endermen exist, and each one targets the zombie.
		assertEquals(3, helpers.size());
		for (Enderman helper : helpers) assertSame(zombie, helper.getTarget());
	}

	/**
	 * Steve is not sneaking while the event fires, as when a player starts to sneak, and sneaks
	 * once it has been handled.
	 */
	void sneak() {
		steve.sneaking = false;
		host.fire(new PlayerToggleSneakEvent(steve, true));
		steve.sneaking = true;
	}

	@Test
	void netherCloakHidesTheSneakerUntilHurtStandingOrOutOfWart() {
		host.give(steve, "NetherCloak");
		CraftPlayer alex = host.player("Alex", 5, 5);
		// Three nether wart in slot 3; each sneak that starts the cloak uses one.
		steve.getInventory().setItem(3, new ItemStack(Material.NETHER_STALK, 3));
		sneak();
		assertTrue(Host.text(steve.messages).contains("You slip into the shadows..."));
		// One wart is used as the cloak starts, leaving 2.
		assertEquals(2, steve.getInventory().getItem(3).getAmount());
		host.tick(1);
		assertFalse(alex.canSee(steve));
		// Any damage, even a fall of 1, ends the cloak and shows Steve to Alex again.
		host.fire(new EntityDamageEvent(steve, DamageCause.FALL, 1));
		assertTrue(alex.canSee(steve));
		assertTrue(Host.text(steve.messages).contains("You become visible again."));
		sneak();
		host.tick(1);
		assertFalse(alex.canSee(steve));
		// Standing up ends the cloak on the next tick.
		steve.sneaking = false;
		host.tick(1);
		assertTrue(alex.canSee(steve));
		// This third sneak uses the last wart, which empties slot 3.
		sneak();
		// The last wart lasts 10 seconds.
		host.tick(200);
		assertFalse(alex.canSee(steve));
		host.tick(1);
		assertTrue(alex.canSee(steve));
		assertNull(steve.getInventory().getItem(3));
	}

	@Test
	void enderPosseSummonsEndermenThatFollowAndDefendTheirOwner() {
		host.give(steve, "EnderPosse");
		steve.setItemInHand(new ItemStack(Material.ENDER_PEARL, 2));
		click(Action.LEFT_CLICK_AIR);
		List<Enderman> posse = spawned(Enderman.class);
		assertEquals(3, posse.size());
		assertEquals(1, amountInHand());
		click(Action.LEFT_CLICK_AIR);
		assertEquals(3, spawned(Enderman.class).size());
		assertTrue(Host.text(steve.messages).contains("You already have 3 endermen following you."));
		assertTrue(host.fire(new EntityTargetEvent(posse.get(0), steve, TargetReason.CLOSEST_PLAYER)).isCancelled());
		steve.teleport(at(30, 64, 30));
		host.tick(1);
		Spider spider = world.spawn(at(31, 64, 30), Spider.class);
		hit(spider, steve);
		hit(steve.launchProjectile(Arrow.class), steve);
		for (Enderman enderman : posse) {
			assertEquals(at(30, 64, 30), enderman.getLocation());
			assertSame(spider, enderman.getTarget());
		}
	}

	@Test
	void evasionSpeedsAWoundedHolderMoreTheLongerSinceTheLastHit() {
		host.give(steve, "Evasion");
		// Health 6 counts as wounded, which is when the power gives speed.
		steve.setHealth(6);
		// 80 ticks with no hit give no speed yet; on tick 81 the lowest level appears.
		host.tick(80);
		assertFalse(steve.effects.containsKey(PotionEffectType.SPEED));
		host.tick(1);
		assertEquals(0, steve.effects.get(PotionEffectType.SPEED).getAmplifier());
		// At tick 201 the amplifier is 3, which fits one step for each further 40 ticks: (201 -
		// 81) / 40 = 3.
		host.tick(120);
		assertEquals(3, steve.effects.get(PotionEffectType.SPEED).getAmplifier());
		// Taking damage resets the count, so 81 ticks later speed is back to the lowest level.
		host.fire(new EntityDamageEvent(steve, DamageCause.FALL, 1));
		host.tick(81);
		assertEquals(0, steve.effects.get(PotionEffectType.SPEED).getAmplifier());
	}

	@Test
	void godspeedTurnsOnWithGlowstoneAndOffForFree() {
		host.give(steve, "Godspeed");
		steve.setItemInHand(new ItemStack(Material.GLOWSTONE, 2));
		// Turning the power on uses one glowstone.
		click(Action.LEFT_CLICK_AIR);
		assertEquals(1, amountInHand());
		host.tick(5);
		assertEquals(1, steve.effects.get(PotionEffectType.SPEED).getAmplifier());
		// Clicking again turns it off and uses no glowstone, so one still remains.
		click(Action.LEFT_CLICK_BLOCK);
		assertEquals(1, amountInHand());
		// The 10-tick effect runs out, and is no longer renewed.
		steve.effects.remove(PotionEffectType.SPEED);
		host.tick(5);
		assertFalse(steve.effects.containsKey(PotionEffectType.SPEED));
	}

	@Test
	void grapplingHookPullsTowardTheStuckHookAndSparesTheFall() {
		host.give(steve, "GrapplingHook");
		// The hook lies 10 blocks along +z from Steve, with Steve as its shooter.
		Fish hook = host.world.spawn(new Location(host.world, 0, 64, 10), Fish.class);
		hook.setShooter(steve);
		host.fire(new ProjectileLaunchEvent(hook));
		// Launching alone does not pull Steve.
		host.tick(1);
		assertEquals(0, steve.getVelocity().length());
		// Once the hook is stuck in the ground, the next tick pulls Steve straight toward it at
		// speed 1.
		host.fire(new PlayerFishEvent(steve, PlayerFishEvent.State.IN_GROUND));
		host.tick(1);
		Vector v = steve.getVelocity();
		assertArrayEquals(new double[] { 0, 0, 1 }, new double[] { v.getX(), v.getY(), v.getZ() }, 1e-9);
		// Steve is moved next to the hook; after a tick he is spared fall damage but not attack
		// damage.
		steve.teleport(new Location(host.world, 0, 64, 9.5));
		host.tick(1);
		assertTrue(hurt(DamageCause.FALL, 6).isCancelled());
		assertFalse(hurt(DamageCause.ENTITY_ATTACK, 6).isCancelled());
		// 40 ticks later the fall protection has run out.
		host.tick(40);
		assertFalse(hurt(DamageCause.FALL, 6).isCancelled());
	}

	/**
	 * Each velocity part is compared within 1e-9, so rounding from normalising or scaling vectors
	 * does not fail a check.
	 */
	void assertVelocity(double x, double y, double z, Entity entity) {
		Vector velocity = entity.getVelocity();
		assertEquals(x, velocity.getX(), 1e-9);
		assertEquals(y, velocity.getY(), 1e-9);
		assertEquals(z, velocity.getZ(), 1e-9);
	}

	@Test
	void pulsePushesNearbyEntitiesAwayAndProjectilesHarder() {
		host.give(steve, "Pulse");
		steve.setItemInHand(new ItemStack(Material.REDSTONE_TORCH_ON));
		// The zombie is 5 blocks away along 3, 4, so its unit direction is 0.6, 0.8, and it is
		// pushed at speed 1 along it.
		Zombie zombie = world.spawn(at(3, 64, 4), Zombie.class);
		Arrow arrow = world.spawn(at(0, 64, -5), Arrow.class);
		Zombie far = world.spawn(at(20, 64, 0), Zombie.class);
		host.fire(new PlayerAnimationEvent(steve));
		// The pulse is set off by the arm swing while Steve holds the lit redstone torch.
		assertVelocity(0.6, 0, 0.8, zombie);
		// The arrow, 5 blocks away along negative z, is pushed at 3, three times the push a mob
		// gets.
		assertVelocity(0, 0, -3, arrow);
		// The zombie 20 blocks away is out of reach and keeps a zero velocity.
		assertVelocity(0, 0, 0, far);
	}

	@Test
	void pulseInCooldownOnlySaysHowLong() {
		host.give(steve, "Pulse");
		steve.setItemInHand(new ItemStack(Material.REDSTONE_TORCH_OFF));
		Zombie zombie = world.spawn(at(3, 64, 4), Zombie.class);
		host.fire(new PlayerAnimationEvent(steve));
		// The first pulse's push is cleared, so any push from the second swing would show.
		zombie.setVelocity(new Vector());
		host.tick(20);
		host.fire(new PlayerAnimationEvent(steve));
		assertVelocity(0, 0, 0, zombie);
		// Exact equality shows this cooldown notice is the only message Steve has had in this
		// test.
		assertEquals("Pulse is still in cooldown for 4 seconds.", Host.text(steve.messages));
	}

	@Test
	void rocketBootsLaunchOnGunpowderHarmlesslyAndSpareTheNextFall() {
		host.give(steve, "RocketBoots");
		steve.level = 20;
		steve.teleport(new Location(world, 0, 64, 0, 0, -90));
		// SULPHUR is the gunpowder material; one of the two is used per launch.
		steve.setItemInHand(new ItemStack(Material.SULPHUR, 2));
		click(Action.RIGHT_CLICK_AIR);
		// Level 20 launches at three times the look direction, here straight up.
		assertVelocity(0, 3, 0, steve);
		assertEquals(1, amountInHand());
		// The launch spawns primed TNT with no fuse and zero yield.
		TNTPrimed tnt = spawned(TNTPrimed.class).get(0);
		assertEquals(0, tnt.getFuseTicks());
		assertEquals(0f, tnt.getYield());
		List<Block> blocks = new ArrayList<Block>(List.of(world.getBlockAt(0, 63, 0)));
		// The power empties the TNT's block list, so the explosion breaks no blocks.
		assertTrue(host.fire(new EntityExplodeEvent(tnt, tnt.getLocation(), blocks, 0f)).blockList().isEmpty());
		// Only the first fall after a launch is spared; the next one goes through.
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.FALL, 6)).isCancelled());
		assertFalse(host.fire(new EntityDamageEvent(steve, DamageCause.FALL, 6)).isCancelled());
	}

	/**
	 * Fires the launch event itself, since launchProjectile alone does not reach the plug-in's
	 * handlers.
	 */
	Snowball throwSnowball() {
		Snowball snowball = steve.launchProjectile(Snowball.class);
		host.fire(new ProjectileLaunchEvent(snowball));
		return snowball;
	}

	@Test
	void snowMiserSnowballsFreezeTargetsAndLaySnowAndIce() {
		host.give(steve, "SnowMiser");
		Zombie zombie = world.spawn(at(5, 64, 0), Zombie.class);
		// A snowball hit freezes the zombie: moved away, it is back in place after one tick.
		host.fire(new EntityDamageByEntityEvent(throwSnowball(), zombie, DamageCause.PROJECTILE, 0));
		zombie.teleport(at(8, 64, 0));
		host.tick(1);
		assertEquals(at(5, 64, 0), zombie.getLocation());
		CraftPlayer alex = host.player("Alex", -5, 0);
		host.fire(new EntityDamageByEntityEvent(throwSnowball(), alex, DamageCause.PROJECTILE, 0));
		assertEquals("Frozen by Steve's snowball!", Host.text(alex.messages));
		// A frozen player keeps his position but may still turn: the new yaw 90 and pitch 10 are
		// kept, the move to x -7 is not.
		host.fire(new PlayerMoveEvent(alex, at(-5, 64, 0), new Location(world, -7, 64, 0, 90, 10)));
		assertEquals(new Location(world, -5, 64, 0, 90, 10), alex.getLocation());
		// A snowball landing above stone leaves snow on the block above the stone.
		world.getBlockAt(0, 63, 10).setType(Material.STONE);
		Snowball onGround = throwSnowball();
		onGround.teleport(at(0.5, 64.2, 10.5));
		host.fire(new ProjectileHitEvent(onGround));
		assertEquals(Material.SNOW, world.getBlockAt(0, 64, 10).getType());
		// A snowball over still water turns it into ice on the next tick, with no hit event
		// needed.
		world.getBlockAt(0, 63, -10).setType(Material.STATIONARY_WATER);
		throwSnowball().teleport(at(0.5, 63.5, -9.5));
		host.tick(1);
		assertEquals(Material.ICE, world.getBlockAt(0, 63, -10).getType());
		// Each frozen target is held on its own, so removing the first zombie does not free the
		// second, and a later hit freezes a third.
		Zombie other = world.spawn(at(5, 64, 5), Zombie.class), later = world.spawn(at(5, 64, -5), Zombie.class);
		host.fire(new EntityDamageByEntityEvent(throwSnowball(), other, DamageCause.PROJECTILE, 0));
		zombie.remove();
		host.tick(1);
		other.teleport(at(8, 64, 5));
		host.tick(1);
		assertEquals(at(5, 64, 5), other.getLocation());
		host.fire(new EntityDamageByEntityEvent(throwSnowball(), later, DamageCause.PROJECTILE, 0));
		later.teleport(at(8, 64, -5));
		host.tick(1);
		assertEquals(at(5, 64, -5), later.getLocation());
	}

	@Test
	void spawnCrafterCarriesSpawnersAndTheirMobsSpareTheOwner() {
		host.give(steve, "SpawnCrafter");
		Block block = world.getBlockAt(5, 64, 0);
		block.setType(Material.MOB_SPAWNER);
		world.spawnerTypes.put(block, EntityType.ZOMBIE);
		// Breaking the spawner is cancelled, yet the block turns to air and drops a spawner item
		// whose data value 54 records the zombie type.
		assertTrue(host.fire(new BlockBreakEvent(block, steve)).isCancelled());
		assertEquals(Material.AIR, block.getType());
		Item drop = spawned(Item.class).get(0);
		assertEquals(new ItemStack(Material.MOB_SPAWNER, 1, (short) 54), drop.getItemStack());
		// The pickup is cancelled, the dropped item is removed, and the spawner goes into Steve's
		// hand.
		assertTrue(host.fire(new PlayerPickupItemEvent(steve, drop)).isCancelled());
		assertTrue(drop.isDead());
		assertEquals(new ItemStack(Material.MOB_SPAWNER, 1, (short) 54), steve.getItemInHand());
		// The type map is cleared so that the placed spawner can only get its type from the item's
		// data.
		world.spawnerTypes.clear();
		block.setType(Material.MOB_SPAWNER);
		host.fire(new BlockPlaceEvent(block, steve.getItemInHand(), steve));
		host.tick(1);
		assertEquals(EntityType.ZOMBIE, world.spawnerTypes.get(block));
		// A spawn egg with data 51 left-clicked on the spawner makes it spawn skeletons and uses
		// up the egg from the hand slot.
		steve.setItemInHand(new ItemStack(Material.MONSTER_EGG, 1, (short) 51));
		host.fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_BLOCK, steve.getItemInHand(), block, BlockFace.UP));
		assertEquals(EntityType.SKELETON, world.spawnerTypes.get(block));
		assertNull(steve.getInventory().getItem(0));
		// The spawner spawns when its delay reaches 0.
		world.spawnerDelays.put(block, 0);
		Skeleton skeleton = world.spawn(at(6, 64, 2), Skeleton.class);
		// A mob from the owner's spawner will not target the owner.
		host.fire(new CreatureSpawnEvent(skeleton, SpawnReason.SPAWNER));
		assertTrue(host.fire(new EntityTargetEvent(skeleton, steve, TargetReason.CLOSEST_PLAYER)).isCancelled());
		// Slots 1 to 35 are filled, leaving only the hand slot, which the egg emptied.
		for (int i = 1; i < 36; i++) steve.getInventory().setItem(i, new ItemStack(Material.STONE));
		// The stack of two zombie spawners fits the free hand slot; the skeleton spawner finds no
		// room and stays on the ground.
		Item two = world.dropItem(at(0, 64, 0), new ItemStack(Material.MOB_SPAWNER, 2, (short) 54)), noRoom = world.dropItem(at(0, 64, 0), new ItemStack(Material.MOB_SPAWNER, 1, (short) 51));
		host.fire(new PlayerPickupItemEvent(steve, two));
		host.fire(new PlayerPickupItemEvent(steve, noRoom));
		assertEquals(2, amountInHand());
		assertFalse(noRoom.isDead());
	}

	int webs(Block seed) {
		int count = 0;
		// Counts webs in the 9 by 9 by 9 cube centred on the seed, 729 blocks in all.
		for (int x = -4; x <= 4; x++) for (int y = -4; y <= 4; y++) for (int z = -4; z <= 4; z++) if (seed.getRelative(x, y, z).getType() == Material.WEB) count++;
		return count;
	}

	@Test
	void webWallGrowsAWebFromTheClickedFaceThenClearsIt() {
		host.give(steve, "WebWall");
		steve.setItemInHand(new ItemStack(Material.WEB, 2));
		Block ground = world.getBlockAt(3, 63, 3);
		ground.setType(Material.STONE);
		// Clicking the top face of the ground places the seed web on the block above it and uses
		// one web.
		host.fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_BLOCK, steve.getItemInHand(), ground, BlockFace.UP));
		Block seed = world.getBlockAt(3, 64, 3);
		assertEquals(Material.WEB, seed.getType());
		assertEquals(1, amountInHand());
		// After 5 ticks the web has spread beyond the seed, but the clicked ground stays stone.
		host.tick(5);
		assertTrue(webs(seed) > 1);
		assertEquals(Material.STONE, ground.getType());
		// A block put where the seed was broken stays.
		seed.setType(Material.STONE);
		// Every web lasts 10 seconds from its growth, which stops when the seed goes.
		host.tick(400);
		assertEquals(0, webs(seed));
		assertEquals(Material.STONE, seed.getType());
	}

	@Test
	void wolfPackTopsUpTamedWolvesOneBoneEach() {
		host.give(steve, "WolfPack");
		steve.setItemInHand(new ItemStack(Material.BONE, 5));
		// Five bones give three tamed wolves owned by Steve, one bone each, leaving two.
		click(Action.RIGHT_CLICK_AIR);
		List<Wolf> wolves = spawned(Wolf.class);
		assertEquals(3, wolves.size());
		for (Wolf wolf : wolves) assertTrue(wolf.isTamed() && wolf.getOwner() == steve);
		assertEquals(2, amountInHand());
		// With three wolves already, another click adds none.
		click(Action.RIGHT_CLICK_AIR);
		assertEquals(3, spawned(Wolf.class).size());
		// Once a wolf is removed and its death fired, the next click adds a single wolf and uses
		// one bone.
		wolves.get(0).remove();
		host.fire(new EntityDeathEvent(wolves.get(0), new ArrayList<ItemStack>()));
		click(Action.RIGHT_CLICK_AIR);
		assertEquals(3, spawned(Wolf.class).size());
		assertEquals(1, amountInHand());
	}

	@Test
	void zombifyRaisesUndeadFromKillsThatGuardTheKillerForAMinute() {
		host.give(steve, "Zombify");
		steve.getInventory().setItem(5, new ItemStack(Material.ROTTEN_FLESH, 2));
		CraftSheep sheep = (CraftSheep) world.spawn(at(4, 64, 0), Sheep.class);
		// Setting Steve as killer makes the sheep's death count as his kill.
		sheep.killer = steve;
		host.fire(new EntityDeathEvent(sheep, new ArrayList<ItemStack>()));
		// The raised mob may be a zombie or a skeleton, so both kinds are counted together.
		List<Creature> undead = new ArrayList<Creature>(spawned(Zombie.class));
		undead.addAll(spawned(Skeleton.class));
		assertEquals(1, undead.size());
		Creature raised = undead.get(0);
		assertEquals(sheep.getLocation(), raised.getLocation());
		assertEquals(1, steve.getInventory().getItem(5).getAmount());
		// The raised mob will not target Steve, and it goes after whoever hits him.
		assertTrue(host.fire(new EntityTargetEvent(raised, steve, TargetReason.CLOSEST_PLAYER)).isCancelled());
		Spider spider = world.spawn(at(-3, 64, 0), Spider.class);
		hit(spider, steve);
		assertSame(spider, raised.getTarget());
		// At 20 ticks a second, a minute is 1200 ticks: the guard still has full health of 20.
		host.tick(1200);
		assertEquals(20, raised.getHealth());
		// Within 5 more ticks the guard dies, with health 0.
		host.tick(5);
		assertEquals(0, raised.getHealth());
	}
}
