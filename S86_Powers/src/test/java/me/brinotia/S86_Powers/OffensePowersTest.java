/*
 * Runs each offensive power on a test server built by Host. Every test gives Steve a power and
 * then fires the Bukkit events that a swing, click, hit, projectile impact or explosion would
 * raise. It advances time with host.tick and checks health, velocity, effects, inventory counts,
 * spawned entities, blocks and messages. The helpers wrap event firing and entity lookup, so each
 * test reads as a sequence of player actions. A new Host is built for every test on its own
 * temporary folder, so tests do not depend on each other's order.
 */
package me.brinotia.S86_Powers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.brinotia.S86_Powers.Entities.SuperBlaze;

import net.minecraft.server.EntityBlaze;
import net.minecraft.server.EntityTypes;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Blaze;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Zombie;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetEvent.TargetReason;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OffensePowersTest {
	/**
	 * JUnit gives every test a new empty directory, and start() builds the Host on it.
	 */
	@TempDir
	File folder;
	Host host;
	CraftPlayer steve;

	@BeforeEach
	void start() throws Exception {
		host = new Host(folder);
		// Steve is placed at x 0, z 0 before each test; tests that need other players or mobs add
		// them at explicit coordinates relative to him.
		steve = host.player("Steve", 0, 0);
	}

	/** Steve, a survival player at 0, 64, 0 facing +z, given the power. */
	CraftPlayer holder(String power) {
		return host.give(steve, power);
	}

	/**
	 * The click carries whatever the player holds at that moment, so a test sets the hand item
	 * before calling it; block and face are null, as for a click in the air.
	 */
	void click(CraftPlayer player, Action action) {
		host.fire(new PlayerInteractEvent(player, action, player.getItemInHand(), null, null));
	}

	<T extends Entity> List<T> all(Class<T> type) {
		List<T> list = new ArrayList<T>();
		// Entities are kept in the order getEntities returns them, and last() relies on that order
		// to put the newest entity at the end.
		for (Entity entity : host.world.getEntities()) if (type.isInstance(entity)) list.add(type.cast(entity));
		return list;
	}

	/** The newest entity of the type in the world. */
	<T extends Entity> T last(Class<T> type) {
		List<T> list = all(type);
		// Throws IndexOutOfBoundsException when no entity of the type exists, so it is only called
		// right after an action that must have spawned one.
		return list.get(list.size() - 1);
	}

	Block block(int x, int y, int z) {
		return host.world.getBlockAt(x, y, z);
	}

	Location at(double x, double y, double z) {
		return new Location(host.world, x, y, z);
	}

	int count(CraftPlayer player, Material type) {
		int total = 0;
		// Empty slots come back as null and are skipped; stacks of the same type in different
		// slots are added together.
		for (ItemStack item : player.getInventory().getContents()) if (item != null && item.getType() == type) total += item.getAmount();
		return total;
	}

	/** The stand-in finds neighbours by their feet, so mobs that must meet a flying item stand at its height. */
	CraftLivingEntity zombie(double x, double y, double z) {
		return (CraftLivingEntity) host.world.spawn(at(x, y, z), Zombie.class);
	}

	EntityDamageByEntityEvent hit(Entity damager, Entity victim, int damage) {
		// The fired event is returned, so a test can read the damage or the cancelled flag after
		// the plugin's listeners have run.
		return host.fire(new EntityDamageByEntityEvent(damager, victim, DamageCause.ENTITY_ATTACK, damage));
	}

	void leftClick(ItemStack item) {
		// Slot 0 is the held slot in these tests, so the thrown item's remaining amount can be
		// read back from slot 0.
		steve.getInventory().setItem(0, item);
		host.fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, item, null, null));
	}

	void assertEffect(CraftLivingEntity entity, PotionEffectType type, int amplifier) {
		PotionEffect effect = entity.effects.get(type);
		// Amplifier 0 is level I; the assertion fails both when the effect is missing and when it
		// has a different amplifier.
		assertTrue(effect != null && effect.getAmplifier() == amplifier, type + " " + amplifier + " on " + entity);
	}

	@Test
	void aeroBladeGustPushesAndHurtsOncePerGustWithinRange() {
		host.give(steve, "AeroBlade");
		steve.setItemInHand(new ItemStack(Material.IRON_SWORD));
		LivingEntity near = zombie(0, 65, 5.5), far = zombie(0, 65, 18.5);
		host.fire(new PlayerAnimationEvent(steve));
		assertTrue(host.world.effects.contains("GHAST_SHOOT 0 0,64,0"));
		// After sixteen ticks the gust has reached the zombie 5.5 blocks ahead, cost it one health
		// and pushed it along +z faster than 1. The zombie at 18.5 is out of range, and Steve is
		// not hurt by his own gust.
		host.tick(16);
		assertEquals(19, near.getHealth());
		assertTrue(near.getVelocity().getZ() > 1);
		assertEquals(20, far.getHealth());
		assertEquals(20, steve.getHealth());
		host.tick(5);
		// Five ticks later no Item entities are left in the world.
		assertTrue(all(Item.class).isEmpty());
		// A second swing hurts the same zombie again, from 19 to 18, so the one-hit limit applies
		// to each gust separately.
		host.fire(new PlayerAnimationEvent(steve));
		host.tick(16);
		assertEquals(18, near.getHealth());
	}

	@Test
	void blastBladeSpendsSulphurOnTntAboveTheTargetThatSparesTerrainAndItsUser() {
		host.give(steve, "BlastBlade");
		steve.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
		steve.getInventory().setItem(1, new ItemStack(Material.SULPHUR, 2));
		CraftLivingEntity target = zombie(2, 64, 0);
		hit(steve, target, 4);
		TNTPrimed tnt = all(TNTPrimed.class).get(0);
		// The TNT is placed one block above the target's feet, at 2, 65, 0.
		assertEquals(new Location(host.world, 2, 65, 0), tnt.getLocation());
		assertEquals(0, tnt.getFuseTicks());
		// Each hit spends one sulphur, so the stack in slot 1 drops from 2 to 1.
		assertEquals(1, steve.getInventory().getItem(1).getAmount());
		// As on the server, the blast hurts before its EntityExplodeEvent; a later blast there is whole
		assertEquals(3, host.fire(new EntityDamageEvent(target, DamageCause.BLOCK_EXPLOSION, 9)).getDamage());
		// Explosion damage to the power's user is cancelled outright, not reduced.
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.ENTITY_EXPLOSION, 9)).isCancelled());
		List<Block> blocks = new ArrayList<Block>(List.of(host.world.getBlockAt(2, 63, 0)));
		host.fire(new EntityExplodeEvent(tnt, tnt.getLocation(), blocks, 4));
		// The listener empties the event's block list in place, so no terrain is destroyed.
		assertTrue(blocks.isEmpty());
		assertEquals(9, host.fire(new EntityDamageEvent(target, DamageCause.ENTITY_EXPLOSION, 9)).getDamage());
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
		// Within one second Alex loses 5 health and is held up with a vertical velocity of 0.1.
		// Steve's food goes from 18 to 20 and his health from 17 to 20.
		host.tick(20);
		assertEquals(15, alex.getHealth());
		assertEquals(0.1, alex.getVelocity().getY(), 1e-9);
		assertEquals(20, steve.getFoodLevel());
		assertEquals(20, steve.getHealth());
		// Another second later Alex is still at 15, so the drain does not continue past that first
		// second.
		host.tick(20);
		assertEquals(15, alex.getHealth());
	}

	@Test
	void brawlerFistsMultiplyDamageAndSlowEachTargetOncePerMark() {
		host.give(steve, "Brawler");
		CraftPlayer alex = host.player("Alex", 1, 0);
		// At level 0, a hit of 2 becomes 6 and applies Slowness with amplifier 3. One tick later
		// the target is made to sneak.
		assertEquals(6, hit(steve, alex, 2).getDamage());
		assertEffect(alex, PotionEffectType.SLOW, 3);
		host.tick(1);
		assertTrue(alex.sneaking);
		alex.effects.clear();
		steve.level = 30;
		// At level 30 the same hit of 2 becomes 14. The target is still marked from the first hit,
		// so no new Slowness is applied.
		assertEquals(14, hit(steve, alex, 2).getDamage());
		assertNull(alex.effects.get(PotionEffectType.SLOW));
		// Forty ticks later the forced sneak is released.
		host.tick(40);
		assertFalse(alex.sneaking);
		host.tick(60);
		// About a hundred ticks after the first hit the mark has ended, so this hit slows the
		// target again.
		hit(steve, alex, 2);
		assertEffect(alex, PotionEffectType.SLOW, 3);
	}

	@Test
	void cookieStarsThrowsOneCookieThatHurtsWhatItPasses() {
		host.give(steve, "CookieStars");
		steve.setItemInHand(new ItemStack(Material.COOKIE, 3));
		LivingEntity zombie = zombie(0, 65, 2);
		host.fire(new PlayerAnimationEvent(steve));
		Item cookie = all(Item.class).get(0);
		assertEquals(Material.COOKIE, cookie.getItemStack().getType());
		// Steve faces +z, so the cookie flies straight along z at speed 3 and takes one cookie
		// from the stack of three.
		assertEquals(3, cookie.getVelocity().getZ(), 1e-9);
		assertEquals(2, steve.getItemInHand().getAmount());
		host.tick(1);
		// On the next tick the zombie two blocks ahead, at the cookie's height, loses 5 health.
		assertEquals(15, zombie.getHealth());
	}

	@Test
	void cookieStarsCooldownHoldsBackTheNextThrow() {
		host.give(steve, "CookieStars");
		steve.setItemInHand(new ItemStack(Material.COOKIE, 3));
		host.fire(new PlayerAnimationEvent(steve));
		// The second swing comes in the same tick and is held back, so there is still one thrown
		// cookie and only one cookie is spent.
		host.fire(new PlayerAnimationEvent(steve));
		assertEquals(1, all(Item.class).size());
		assertEquals(2, steve.getItemInHand().getAmount());
	}

	@Test
	void eldruinSendsAGlowstoneLineForwardThatStrikesWhatItPasses() {
		host.give(steve, "Eldruin");
		steve.getInventory().setItem(0, new ItemStack(Material.GOLD_SWORD));
		CraftLivingEntity undead = zombie(0.5, 64, 4);
		CraftPlayer alex = host.player("Alex", 0.5, 9);
		host.fire(new PlayerAnimationEvent(steve));
		// The line moves one block along +z each tick at x -1, y 65, and the block it leaves turns
		// back to air. It is at z 1 after one tick, at z 2 after two and at z 12 after twelve, and
		// it is gone on the thirteenth tick.
		host.tick(1);
		assertEquals(Material.GLOWSTONE, host.world.getBlockAt(-1, 65, 1).getType());
		host.tick(1);
		assertEquals(Material.AIR, host.world.getBlockAt(-1, 65, 1).getType());
		assertEquals(Material.GLOWSTONE, host.world.getBlockAt(-1, 65, 2).getType());
		host.tick(10);
		assertEquals(Material.GLOWSTONE, host.world.getBlockAt(-1, 65, 12).getType());
		host.tick(1);
		assertEquals(Material.AIR, host.world.getBlockAt(-1, 65, 12).getType());
		// The zombie it passed is killed outright, while the player Alex, nine blocks ahead, only
		// loses 5; Steve himself is not hurt.
		assertEquals(0, undead.getHealth());
		assertEquals(15, alex.getHealth());
		assertEquals(20, steve.getHealth());
	}

	@Test
	void geomancerTorchTogglesGeomancyAndThrownBlocksStrikeWithTheirEffect() {
		host.give(steve, "Geomancer");
		leftClick(new ItemStack(Material.REDSTONE_TORCH_ON));
		// Left-clicking with a lit redstone torch toggles geomancy; the same click at the end of
		// the test turns it off.
		assertEquals("Geomancy activated.", Host.text(steve.messages));
		CraftLivingEntity target = zombie(0, 65, 1.5);
		leftClick(new ItemStack(Material.CLAY, 5));
		Item thrown = all(Item.class).get(0);
		assertEquals(Material.CLAY, thrown.getItemStack().getType());
		// With geomancy on, a left click throws the held block as an Item moving at 3 along +z and
		// uses one of the five.
		assertEquals(3, thrown.getVelocity().getZ());
		assertEquals(4, steve.getInventory().getItem(0).getAmount());
		host.tick(1);
		assertEffect(target, PotionEffectType.SLOW, 1);
		// On the next tick the zombie 1.5 blocks ahead is slowed with amplifier 1, and the thrown
		// clay is removed from the world.
		assertFalse(host.world.entities.contains(thrown));
		// Five ticks after the first throw the cooldown has passed, so the TNT throw below is
		// allowed.
		host.tick(4);
		zombie(0, 65, 1);
		leftClick(new ItemStack(Material.TNT, 2));
		host.tick(1);
		TNTPrimed first = all(TNTPrimed.class).get(0);
		assertEquals(2, all(TNTPrimed.class).size());
		List<Block> blocks = new ArrayList<Block>(List.of(host.world.getBlockAt(0, 63, 1)));
		host.fire(new EntityExplodeEvent(first, first.getLocation(), blocks, 4));
		// Explosions from the thrown TNT spare the terrain; their block list is emptied.
		assertTrue(blocks.isEmpty());
		host.tick(4);
		// Turned to yaw 180, Steve faces -z, so the dirt flies toward the zombie placed behind his
		// start point.
		steve.teleport(new Location(host.world, 0, 64, 0, 180, 0));
		leftClick(new ItemStack(Material.DIRT, 2));
		// The dirt item is removed before the next tick, so the zombie in its path gets no effect:
		// effects come only from a thrown item that still exists.
		all(Item.class).get(0).remove();
		CraftLivingEntity passer = zombie(0, 65, -1);
		host.tick(1);
		assertTrue(passer.effects.isEmpty());
		leftClick(new ItemStack(Material.REDSTONE_TORCH_ON));
		assertEquals("Geomancy deactivated.", Host.text(steve.messages));
	}

	@Test
	void geomancerThrowsNothingMoreUntilTheCooldownIsOver() {
		host.give(steve, "Geomancer");
		leftClick(new ItemStack(Material.REDSTONE_TORCH_ON));
		ItemStack bricks = new ItemStack(Material.BRICK, 5);
		leftClick(bricks);
		// The second click reuses the same stack, still in slot 0, so only the cooldown can stop
		// it; one throw happens and one brick is spent.
		host.fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, bricks, null, null));
		assertEquals(1, all(Item.class).size());
		assertEquals(4, bricks.getAmount());
	}

	@Test
	void gunbladeSwingFiresArrowsOfTheAmmoPicked() {
		CraftPlayer steve = holder("Gunblade");
		steve.level = 30;
		steve.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
		steve.getInventory().setItem(1, new ItemStack(Material.ARROW, 3));
		steve.getInventory().setItem(2, new ItemStack(Material.BLAZE_POWDER, 1));
		steve.getInventory().setItem(3, new ItemStack(Material.SULPHUR, 1));
		// The swing fires a plain arrow shot by Steve that is not burning, and it spends one of
		// the three arrows.
		host.fire(new PlayerAnimationEvent(steve));
		Arrow standard = last(Arrow.class);
		assertEquals(steve, standard.getShooter());
		assertEquals(0, standard.getFireTicks());
		assertEquals(2, count(steve, Material.ARROW));
		host.tick(20);
		// A right click in the air moves to the next ammo type: first to flaming arrows, then to
		// exploding arrows.
		click(steve, Action.RIGHT_CLICK_AIR);
		assertEquals("[Gunblade] Changing shot to flaming arrows", Host.text(steve.messages));
		host.fire(new PlayerAnimationEvent(steve));
		assertEquals(1200, last(Arrow.class).getFireTicks());
		// A flaming shot sets the arrow burning for 1200 ticks and uses the only blaze powder; an
		// exploding shot uses the only sulphur.
		assertEquals(0, count(steve, Material.BLAZE_POWDER));
		host.tick(20);
		click(steve, Action.RIGHT_CLICK_AIR);
		assertEquals("[Gunblade] Changing shot to exploding arrows", Host.text(steve.messages));
		host.fire(new PlayerAnimationEvent(steve));
		Arrow exploding = last(Arrow.class);
		assertEquals(3, all(Arrow.class).size());
		assertEquals(0, count(steve, Material.SULPHUR));
		Zombie zombie = host.world.spawn(at(10, 64, 1), Zombie.class);
		exploding.teleport(at(10, 64, 0));
		// When the exploding arrow hits, it spawns TNT with yield 2.0 and no fuse at its position.
		host.fire(new ProjectileHitEvent(exploding));
		TNTPrimed blast = last(TNTPrimed.class);
		assertEquals(2.0f, blast.getYield());
		assertEquals(0, blast.getFuseTicks());
		block(10, 63, 0).setType(Material.STONE);
		List<Block> blocks = new ArrayList<Block>(List.of(block(10, 63, 0)));
		// The blast breaks no blocks, because its block list comes back empty.
		assertTrue(host.fire(new EntityExplodeEvent(blast, blast.getLocation(), blocks, 2.0f)).blockList().isEmpty());
		// Damage from this blast is halved, 10 to 5. A TNT spawned separately at the same spot
		// deals the full 10, so the cut applies only to the arrow's own blast.
		assertEquals(5, host.fire(new EntityDamageByEntityEvent(blast, zombie, DamageCause.BLOCK_EXPLOSION, 10)).getDamage());
		TNTPrimed tnt = host.world.spawn(at(10, 64, 0), TNTPrimed.class);
		assertEquals(10, host.fire(new EntityDamageByEntityEvent(tnt, zombie, DamageCause.BLOCK_EXPLOSION, 10)).getDamage());
	}

	@Test
	void masterSwordSwingFiresAFireballForAFireCharge() {
		CraftPlayer steve = holder("MasterSword");
		steve.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
		steve.getInventory().setItem(1, new ItemStack(Material.FIREBALL, 2));
		host.fire(new PlayerAnimationEvent(steve));
		Fireball fireball = last(Fireball.class);
		// The fireball moves along Steve's look direction at the same speed as that unit vector.
		assertEquals(steve.getLocation().getDirection().toString(), fireball.getVelocity().toString());
		// Facing +z from 0, 64, 0, the fireball starts one block ahead and 1.5 blocks above his
		// feet.
		assertEquals(at(0, 65.5, 1).toString(), fireball.getLocation().toString());
		assertEquals(1, count(steve, Material.FIREBALL));
		block(0, 64, 3).setType(Material.STONE);
		List<Block> blocks = new ArrayList<Block>(List.of(block(0, 64, 3)));
		// The fireball's explosion leaves blocks intact; its block list comes back empty.
		assertTrue(host.fire(new EntityExplodeEvent(fireball, fireball.getLocation(), blocks, 1.0f)).blockList().isEmpty());
		host.tick(110);
		assertTrue(fireball.isDead());
	}

	@Test
	void mobTamerTamesAMonsterAndRidesIt() {
		CraftPlayer steve = holder("MobTamer");
		Zombie wild = host.world.spawn(at(3, 64, 0), Zombie.class);
		host.fire(new PlayerInteractEntityEvent(steve, wild));
		// Taming replaces the mob: the wild zombie dies and a new zombie, the newest in the world,
		// stands exactly where it was.
		assertTrue(wild.isDead());
		Zombie pet = last(Zombie.class);
		assertEquals(wild.getLocation().toString(), pet.getLocation().toString());
		// The tamed zombie cannot pick its owner as a target.
		assertTrue(host.fire(new EntityTargetEvent(pet, steve, TargetReason.CLOSEST_PLAYER)).isCancelled());
		// Each interaction with the pet toggles riding: the first one mounts it, the next one
		// dismounts.
		host.fire(new PlayerInteractEntityEvent(steve, pet));
		assertEquals(pet, steve.getVehicle());
		host.fire(new PlayerInteractEntityEvent(steve, pet));
		assertNull(steve.getVehicle());
	}

	@Test
	void molotovSetsFireThatWidensWithLevel() {
		CraftPlayer steve = holder("Molotov");
		steve.level = 30;
		steve.setItemInHand(new ItemStack(Material.BLAZE_POWDER, 2));
		for (int x = 5; x <= 15; x++) for (int z = -5; z <= 5; z++) block(x, 64, z).setType(Material.STONE);
		Zombie zombie = host.world.spawn(at(11, 65, 0), Zombie.class);
		click(steve, Action.LEFT_CLICK_AIR);
		Snowball molotov = last(Snowball.class);
		// The thrown bottle is a burning Snowball, set alight for 1200 ticks, and it uses one of
		// the two blaze powders.
		assertEquals(1200, molotov.getFireTicks());
		assertEquals(1, count(steve, Material.BLAZE_POWDER));
		molotov.teleport(at(10, 65, 0));
		host.fire(new ProjectileHitEvent(molotov));
		// The impact at x 10 sets the zombie one block away burning for 60 ticks.
		assertEquals(60, zombie.getFireTicks());
		// Fire appears on the stone floor at x 10 and x 13 but not at x 14, so at level 30 it
		// reaches three blocks out from the impact.
		assertEquals(Material.FIRE, block(10, 65, 0).getType());
		assertEquals(Material.FIRE, block(13, 65, 0).getType());
		assertEquals(Material.AIR, block(14, 65, 0).getType());
	}

	@Test
	void mortarFiresAVolleyOfThreeAndWaitsForItToLand() {
		CraftPlayer steve = holder("Mortar");
		steve.setItemInHand(new ItemStack(Material.OBSIDIAN));
		host.world.spawn(at(8, 64, 0), Zombie.class);
		click(steve, Action.LEFT_CLICK_AIR);
		// The click plays a step-sound effect one block above Steve, and the fireballs appear only
		// after a delay.
		assertTrue(host.world.effects.contains("STEP_SOUND 49 0,65,0"));
		host.tick(20);
		List<Fireball> volley = all(Fireball.class);
		// Twenty ticks later all three fireballs of the volley are in the air, shot by Steve and
		// steered toward the zombie on the +x side.
		assertEquals(3, volley.size());
		for (Fireball fireball : volley) {
			assertEquals(steve, fireball.getShooter());
			assertTrue(fireball.getVelocity().getX() > 0, "steered toward the zombie");
		}
		// A click while the volley is still in flight fires nothing: ten ticks later there are
		// still three fireballs.
		click(steve, Action.LEFT_CLICK_AIR);
		host.tick(10);
		assertEquals(3, all(Fireball.class).size());
		// Once every fireball of the volley has reported a hit, the next click starts a new
		// volley, and its first fireball appears within six ticks.
		for (Fireball fireball : volley) host.fire(new ProjectileHitEvent(fireball));
		click(steve, Action.LEFT_CLICK_AIR);
		host.tick(6);
		assertEquals(4, all(Fireball.class).size());
		// The loop reports a hit on the newest fireball and waits six ticks, four times over. Six
		// fireballs at the end means the second volley also stopped at three.
		for (int i = 0; i < 4; i++) {
			host.fire(new ProjectileHitEvent(last(Fireball.class)));
			host.tick(6);
		}
		assertEquals(6, all(Fireball.class).size());
	}

	@Test
	void pyroBowArrowIgnitesAndBlastsWithoutBreakingBlocks() {
		CraftPlayer steve = holder("PyroBow");
		steve.level = 30;
		Arrow miss = steve.launchProjectile(Arrow.class);
		host.fire(new EntityShootBowEvent(steve, new ItemStack(Material.BOW), miss, 1.0f));
		miss.remove();
		// Five ticks after the arrow is removed in flight, the world has played no effects for it.
		host.tick(5);
		assertEquals(List.of(), host.world.effects);
		Zombie zombie = host.world.spawn(at(5, 64, 0), Zombie.class);
		block(5, 63, 0).setType(Material.STONE);
		Arrow arrow = steve.launchProjectile(Arrow.class);
		host.fire(new EntityShootBowEvent(steve, new ItemStack(Material.BOW), arrow, 1.0f));
		// An arrow shot with the power is set burning for 1200 ticks.
		assertEquals(1200, arrow.getFireTicks());
		arrow.teleport(zombie.getLocation());
		// The arrow damaging the zombie sets off an incendiary TNT with no fuse.
		host.fire(new EntityDamageByEntityEvent(arrow, zombie, DamageCause.PROJECTILE, 4));
		TNTPrimed blast = last(TNTPrimed.class);
		assertTrue(blast.isIncendiary());
		assertEquals(0, blast.getFuseTicks());
		List<Block> blocks = new ArrayList<Block>(List.of(block(5, 63, 0)));
		assertTrue(host.fire(new EntityExplodeEvent(blast, blast.getLocation(), blocks, 4.0f)).blockList().isEmpty());
		// No block is destroyed, so the stone stays; fire appears in the air block at the zombie's
		// feet.
		assertEquals(Material.STONE, block(5, 63, 0).getType());
		assertEquals(Material.FIRE, block(5, 64, 0).getType());
		// The blast's own damage to the zombie is cancelled, while a separately spawned TNT at the
		// same spot is not.
		assertTrue(host.fire(new EntityDamageByEntityEvent(blast, zombie, DamageCause.BLOCK_EXPLOSION, 10)).isCancelled());
		TNTPrimed tnt = host.world.spawn(at(5, 64, 0), TNTPrimed.class);
		assertFalse(host.fire(new EntityDamageByEntityEvent(tnt, zombie, DamageCause.BLOCK_EXPLOSION, 10)).isCancelled());
	}

	@Test
	void soulShatterPutsOutLightsAndHauntsUntilLight() {
		CraftPlayer steve = holder("SoulShatter");
		steve.level = 30;
		steve.setItemInHand(new ItemStack(Material.ENDER_PEARL, 2));
		block(3, 64, 0).setType(Material.TORCH);
		block(0, 70, 0).setType(Material.GLOWSTONE);
		Zombie zombie = host.world.spawn(at(5, 64, 0), Zombie.class);
		// World light level 0 lets the haunt run; raising it to 15 later stops the damage.
		host.world.lightLevel = 0;
		click(steve, Action.LEFT_CLICK_AIR);
		// The click changes the torch three blocks away to an unlit redstone torch and the
		// glowstone six blocks overhead to gold, and it spends one ender pearl.
		assertEquals(Material.REDSTONE_TORCH_OFF, block(3, 64, 0).getType());
		assertEquals(Material.GOLD_BLOCK, block(0, 70, 0).getType());
		assertEquals(1, count(steve, Material.ENDER_PEARL));
		host.tick(15);
		// Within 15 ticks the zombie five blocks away is blinded and slowed and has lost one
		// health.
		assertTrue(((CraftLivingEntity) zombie).effects.keySet().containsAll(List.of(PotionEffectType.BLINDNESS, PotionEffectType.SLOW)));
		assertEquals(19, zombie.getHealth());
		host.world.lightLevel = 15;
		host.tick(40);
		// In light level 15 the zombie takes no more damage over 40 ticks.
		assertEquals(19, zombie.getHealth());
		host.tick(260);
		// By 315 ticks after the click the unlit torch is an ordinary torch again.
		assertEquals(Material.TORCH, block(3, 64, 0).getType());
	}

	@Test
	void soulShatterInCooldownOnlySaysSo() {
		CraftPlayer steve = holder("SoulShatter");
		steve.setItemInHand(new ItemStack(Material.ENDER_PEARL, 2));
		click(steve, Action.LEFT_CLICK_AIR);
		block(3, 64, 0).setType(Material.TORCH);
		// The torch is placed only after the first click, so its staying a torch shows that the
		// second click only sends the cooldown message; just one pearl is spent.
		click(steve, Action.LEFT_CLICK_AIR);
		assertEquals("Soul Shatter is still in cooldown for 15 seconds!", Host.text(steve.messages));
		assertEquals(Material.TORCH, block(3, 64, 0).getType());
		assertEquals(1, count(steve, Material.ENDER_PEARL));
	}

	@Test
	void summonBlazeCallsThreeBlazesThatGuardTheirOwner() {
		CraftPlayer steve = holder("SummonBlaze");
		steve.setItemInHand(new ItemStack(Material.BLAZE_ROD, 4));
		click(steve, Action.RIGHT_CLICK_AIR);
		click(steve, Action.RIGHT_CLICK_AIR);
		steve.level = 30;
		click(steve, Action.RIGHT_CLICK_AIR);
		// Before level 30 the first two clicks call plain blazes; the third, at level 30, calls a
		// SuperBlaze, and the fourth is refused.
		click(steve, Action.RIGHT_CLICK_AIR);
		List<Blaze> blazes = all(Blaze.class);
		assertEquals(3, blazes.size());
		assertTrue(((CraftEntity) blazes.get(2)).getHandle() instanceof SuperBlaze);
		// Creating a Blaze by name still gives the stock EntityBlaze, so summoning a SuperBlaze
		// leaves the name lookup for Blaze unchanged.
		assertEquals(EntityBlaze.class, EntityTypes.createEntityByName("Blaze", host.world.getHandle()).getClass());
		// Three summons spend three of the four rods; the refused fourth spends none and tells the
		// holder about the limit.
		assertEquals(1, count(steve, Material.BLAZE_ROD));
		assertEquals("You can only have three blazes active at a time!", Host.text(steve.messages));
		for (Blaze blaze : blazes) assertTrue(host.fire(new EntityTargetEvent(blaze, steve, TargetReason.CLOSEST_PLAYER)).isCancelled());
		steve.teleport(at(30, 64, 0));
		host.tick(5);
		// Five ticks after Steve teleports 30 blocks away, every blaze is at his exact location.
		for (Blaze blaze : blazes) assertEquals(steve.getLocation().toString(), blaze.getLocation().toString());
		Zombie attacker = host.world.spawn(at(31, 64, 0), Zombie.class);
		host.fire(new EntityDamageByEntityEvent(attacker, steve, DamageCause.ENTITY_ATTACK, 4));
		// When a zombie attacks Steve, all three blazes switch their target to it.
		for (Blaze blaze : blazes) assertEquals(attacker, blaze.getTarget());
	}

	@Test
	void thunderBowStrikesAlongTheFlightAndWhereItLands() {
		CraftPlayer steve = holder("ThunderBow");
		steve.level = 30;
		Arrow arrow = steve.launchProjectile(Arrow.class);
		host.fire(new EntityShootBowEvent(steve, new ItemStack(Material.BOW), arrow, 1.0f));
		arrow.teleport(at(10, 64, 0));
		host.tick(5);
		// While the arrow flies, a lightning strike lands on its current position within five
		// ticks.
		assertEquals(at(10, 64, 0).toString(), last(LightningStrike.class).getLocation().toString());
		arrow.teleport(at(20, 64, 0));
		host.fire(new ProjectileHitEvent(arrow));
		assertEquals(at(20, 64, 0).toString(), last(LightningStrike.class).getLocation().toString());
		// On impact a second strike lands where the arrow came down, and the arrow is removed.
		assertTrue(arrow.isDead());
		// Lightning damage to the bow's user is cancelled.
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.LIGHTNING, 5)).isCancelled());
	}

	@Test
	void timeBombUsesOneTntAndExplodesAtTargetAfterCountdown() {
		host.give(steve, "TimeBomb");
		steve.setItemInHand(new ItemStack(Material.TNT, 3));
		LivingEntity zombie = zombie(0, 64, 3);
		host.fire(new PlayerInteractEntityEvent(steve, zombie));
		// Planting the bomb uses one TNT from the held stack.
		assertEquals(2, steve.getItemInHand().getAmount());
		host.tick(100);
		assertTrue(all(TNTPrimed.class).isEmpty());
		// For the first 100 ticks there is no TNT; the countdown shows only as emerald-block step
		// effects at the target's position.
		assertTrue(host.world.effects.contains("STEP_SOUND " + Material.EMERALD_BLOCK.getId() + " 0,64,3"));
		host.tick(1);
		TNTPrimed bomb = all(TNTPrimed.class).get(0);
		assertEquals(zombie.getLocation(), bomb.getLocation());
		// On tick 101, a primed TNT with no fuse and yield 4 appears exactly at the zombie's
		// location.
		assertEquals(0, bomb.getFuseTicks());
		assertEquals(4.0f, bomb.getYield());
		List<Block> blocks = new ArrayList<Block>(List.of(host.world.getBlockAt(0, 63, 3)));
		host.fire(new EntityExplodeEvent(bomb, bomb.getLocation(), blocks, 4.0f));
		// The bomb's explosion empties its block list, so no terrain is destroyed.
		assertTrue(blocks.isEmpty());
	}
}
