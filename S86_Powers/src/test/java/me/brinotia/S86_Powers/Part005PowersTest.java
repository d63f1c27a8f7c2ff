package me.brinotia.S86_Powers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Zombie;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class Part005PowersTest {
	@TempDir
	File folder;
	Host host;
	CraftPlayer steve;

	@BeforeEach
	void start() throws Exception {
		host = new Host(folder);
		steve = host.player("Steve", 0, 0);
	}

	CraftLivingEntity zombie(double x, double y, double z) {
		return (CraftLivingEntity) host.world.spawn(new Location(host.world, x, y, z), Zombie.class);
	}

	EntityDamageByEntityEvent hit(Entity damager, Entity victim, int damage) {
		return host.fire(new EntityDamageByEntityEvent(damager, victim, DamageCause.ENTITY_ATTACK, damage));
	}

	void leftClick(ItemStack item) {
		steve.getInventory().setItem(0, item);
		host.fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, item, null, null));
	}

	<T extends Entity> List<T> spawned(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Entity entity : host.world.entities) if (type.isInstance(entity)) list.add(type.cast(entity));
		return list;
	}

	void assertEffect(CraftLivingEntity entity, PotionEffectType type, int amplifier) {
		PotionEffect effect = entity.effects.get(type);
		assertTrue(effect != null && effect.getAmplifier() == amplifier, type + " " + amplifier + " on " + entity);
	}

	@Test
	void blastBladeSpendsSulphurOnTntAboveTheTargetThatSparesTerrainAndItsUser() {
		host.give(steve, "BlastBlade");
		steve.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
		steve.getInventory().setItem(1, new ItemStack(Material.SULPHUR, 2));
		CraftLivingEntity target = zombie(2, 64, 0);
		hit(steve, target, 4);
		TNTPrimed tnt = spawned(TNTPrimed.class).get(0);
		assertEquals(new Location(host.world, 2, 65, 0), tnt.getLocation());
		assertEquals(0, tnt.getFuseTicks());
		assertEquals(1, steve.getInventory().getItem(1).getAmount());
		// As on the server, the blast hurts before its EntityExplodeEvent; a later blast there is whole
		assertEquals(3, host.fire(new EntityDamageEvent(target, DamageCause.BLOCK_EXPLOSION, 9)).getDamage());
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.ENTITY_EXPLOSION, 9)).isCancelled());
		List<Block> blocks = new ArrayList<Block>(List.of(host.world.getBlockAt(2, 63, 0)));
		host.fire(new EntityExplodeEvent(tnt, tnt.getLocation(), blocks, 4));
		assertTrue(blocks.isEmpty());
		assertEquals(9, host.fire(new EntityDamageEvent(target, DamageCause.ENTITY_EXPLOSION, 9)).getDamage());
	}

	@Test
	void brawlerFistsMultiplyDamageAndSlowEachTargetOncePerMark() {
		host.give(steve, "Brawler");
		CraftPlayer alex = host.player("Alex", 1, 0);
		assertEquals(6, hit(steve, alex, 2).getDamage());
		assertEffect(alex, PotionEffectType.SLOW, 3);
		host.tick(1);
		assertTrue(alex.sneaking);
		alex.effects.clear();
		steve.level = 30;
		assertEquals(14, hit(steve, alex, 2).getDamage());
		assertNull(alex.effects.get(PotionEffectType.SLOW));
		host.tick(40);
		assertFalse(alex.sneaking);
		host.tick(60);
		hit(steve, alex, 2);
		assertEffect(alex, PotionEffectType.SLOW, 3);
	}

	@Test
	void eldruinSendsAGlowstoneLineForwardThatStrikesWhatItPasses() {
		host.give(steve, "Eldruin");
		steve.getInventory().setItem(0, new ItemStack(Material.GOLD_SWORD));
		CraftLivingEntity undead = zombie(0.5, 64, 4);
		CraftPlayer alex = host.player("Alex", 0.5, 9);
		host.fire(new PlayerAnimationEvent(steve));
		host.tick(1);
		assertEquals(Material.GLOWSTONE, host.world.getBlockAt(-1, 65, 1).getType());
		host.tick(1);
		assertEquals(Material.AIR, host.world.getBlockAt(-1, 65, 1).getType());
		assertEquals(Material.GLOWSTONE, host.world.getBlockAt(-1, 65, 2).getType());
		host.tick(10);
		assertEquals(Material.GLOWSTONE, host.world.getBlockAt(-1, 65, 12).getType());
		host.tick(1);
		assertEquals(Material.AIR, host.world.getBlockAt(-1, 65, 12).getType());
		assertEquals(0, undead.getHealth());
		assertEquals(15, alex.getHealth());
		assertEquals(20, steve.getHealth());
	}

	@Test
	void geomancerTorchTogglesGeomancyAndThrownBlocksStrikeWithTheirEffect() {
		host.give(steve, "Geomancer");
		leftClick(new ItemStack(Material.REDSTONE_TORCH_ON));
		assertEquals("Geomancy activated.", Host.text(steve.messages));
		CraftLivingEntity target = zombie(0, 65, 1.5);
		leftClick(new ItemStack(Material.CLAY, 5));
		Item thrown = spawned(Item.class).get(0);
		assertEquals(Material.CLAY, thrown.getItemStack().getType());
		assertEquals(3, thrown.getVelocity().getZ());
		assertEquals(4, steve.getInventory().getItem(0).getAmount());
		host.tick(1);
		assertEffect(target, PotionEffectType.SLOW, 1);
		assertFalse(host.world.entities.contains(thrown));
		host.tick(4);
		zombie(0, 65, 1);
		leftClick(new ItemStack(Material.TNT, 2));
		host.tick(1);
		TNTPrimed first = spawned(TNTPrimed.class).get(0);
		assertEquals(2, spawned(TNTPrimed.class).size());
		List<Block> blocks = new ArrayList<Block>(List.of(host.world.getBlockAt(0, 63, 1)));
		host.fire(new EntityExplodeEvent(first, first.getLocation(), blocks, 4));
		assertTrue(blocks.isEmpty());
		host.tick(4);
		steve.teleport(new Location(host.world, 0, 64, 0, 180, 0));
		leftClick(new ItemStack(Material.DIRT, 2));
		spawned(Item.class).get(0).remove();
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
		host.fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, bricks, null, null));
		assertEquals(1, spawned(Item.class).size());
		assertEquals(4, bricks.getAmount());
	}

	@Test
	void fireAuraFeedsOnFireAndFireballsButSuffersWaterSnowAndRainAndMeltsIce() {
		host.give(steve, "FireAura");
		steve.foodLevel = 3;
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.FIRE, 1)).isCancelled());
		assertEquals(4, steve.getFoodLevel());
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.LAVA, 4)).isCancelled());
		hit(host.world.spawn(steve.getLocation(), Snowball.class), steve, 0);
		assertEquals(18, steve.getHealth());
		assertTrue(hit(host.world.spawn(steve.getLocation(), Fireball.class), steve, 6).isCancelled());
		assertEquals(20, steve.getHealth());
		steve.foodLevel = 20;
		host.world.setStorm(true);
		host.world.getBlockAt(0, 64, 0).setType(Material.WATER);
		host.tick(10);
		assertEquals(17, steve.getHealth());
		assertEquals(19, steve.getFoodLevel());
		host.world.getBlockAt(0, 64, 0).setType(Material.LAVA);
		steve.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
		host.tick(10);
		assertEquals(5, steve.getItemInHand().getDurability());
		host.world.getBlockAt(0, 64, 0).setType(Material.SNOW);
		host.world.getBlockAt(0, 63, 0).setType(Material.ICE);
		host.fire(new PlayerMoveEvent(steve, steve.getLocation(), steve.getLocation()));
		assertEquals(Material.AIR, host.world.getBlockAt(0, 64, 0).getType());
		assertEquals(Material.WATER, host.world.getBlockAt(0, 63, 0).getType());
	}

	@Test
	void hasteKeepsMiningSpeedBoosted() {
		host.give(steve, "Haste");
		host.tick(5);
		assertEffect(steve, PotionEffectType.FAST_DIGGING, 3);
		steve.effects.clear();
		host.tick(5);
		assertEffect(steve, PotionEffectType.FAST_DIGGING, 3);
	}

	@Test
	void holyAuraTorchWeakensMonstersStrengthensPlayersAndStopsPvpAround() {
		host.give(steve, "HolyAura");
		steve.getInventory().setItem(0, new ItemStack(Material.TORCH));
		CraftLivingEntity monster = zombie(5, 64, 0);
		CraftPlayer alex = host.player("Alex", 3, 0), bob = host.player("Bob", 30, 0);
		host.tick(5);
		assertEffect(monster, PotionEffectType.SLOW, 2);
		assertEffect(monster, PotionEffectType.WEAKNESS, 2);
		assertEffect(alex, PotionEffectType.INCREASE_DAMAGE, 2);
		assertEffect(steve, PotionEffectType.INCREASE_DAMAGE, 2);
		assertTrue(bob.effects.isEmpty());
		assertTrue(hit(bob, alex, 4).isCancelled());
		Arrow arrow = host.world.spawn(bob.getLocation(), Arrow.class);
		arrow.setShooter(bob);
		assertTrue(hit(arrow, alex, 4).isCancelled());
		assertFalse(hit(monster, alex, 4).isCancelled());
		steve.online = false;
		host.tick(5);
		assertFalse(hit(bob, alex, 4).isCancelled());
	}
}
