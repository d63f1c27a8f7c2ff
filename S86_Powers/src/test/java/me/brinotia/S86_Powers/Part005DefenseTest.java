package me.brinotia.S86_Powers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Packet;
import net.minecraft.server.Packet20NamedEntitySpawn;
import net.minecraft.server.Packet29DestroyEntity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Fish;
import org.bukkit.entity.Zombie;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class Part005DefenseTest {
	@TempDir
	File folder;
	Host host;
	CraftPlayer steve;

	@BeforeEach
	void start() throws Exception {
		host = new Host(folder);
		steve = host.player("Steve", 0, 0);
	}

	EntityDamageEvent hurt(DamageCause cause, int damage) {
		return host.fire(new EntityDamageEvent(steve, cause, damage));
	}

	PlayerInteractEvent rightClick() {
		return host.fire(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, steve.getItemInHand(), null, null));
	}

	static List<Packet> sent(CraftPlayer player) {
		return player.getHandle().netServerHandler.sent;
	}

	@Test
	void adaptabilityTakesOffArmourAndResistsTheLastCause() {
		host.give(steve, "Adaptability");
		steve.level = 30;
		steve.getInventory().setArmorContents(new ItemStack[] { null, null, null, new ItemStack(Material.IRON_HELMET) });
		host.tick(5);
		assertEquals(Material.AIR, steve.getInventory().getHelmet().getType());
		assertEquals(Material.IRON_HELMET, steve.getInventory().getItem(0).getType());
		assertTrue(Host.text(steve.messages).contains("Your power prevents you from equipping armor!"));
		assertEquals(4, hurt(DamageCause.FALL, 2).getDamage());
		assertTrue(Host.text(steve.messages).contains("Now increasing explosion resistance."));
		assertEquals(8, hurt(DamageCause.ENTITY_ATTACK, 4).getDamage());
		assertTrue(Host.text(steve.messages).contains("Now increasing physical resistance."));
		assertEquals(6, hurt(DamageCause.ENTITY_ATTACK, 9).getDamage());
		assertTrue(Host.text(steve.messages).contains("Increased physical resistance to 55%."));
		assertEquals(4, hurt(DamageCause.CONTACT, 9).getDamage());
		assertEquals(6, hurt(DamageCause.FALL, 3).getDamage());
	}

	@Test
	void blastwaveLaunchesRingsFireAndShieldsDuringCooldown() {
		host.give(steve, "Blastwave");
		steve.setItemInHand(new ItemStack(Material.BLAZE_ROD, 2));
		rightClick();
		assertEquals(1, steve.getItemInHand().getAmount());
		Vector v = steve.getVelocity();
		assertArrayEquals(new double[] { 0, 1.5, -1.5 }, new double[] { v.getX(), v.getY(), v.getZ() }, 1e-9);
		host.tick(5);
		assertEquals(Material.FIRE, host.world.getBlockAt(1, 64, 1).getType());
		assertEquals(Material.AIR, host.world.getBlockAt(2, 64, 0).getType());
		host.tick(5);
		assertEquals(Material.FIRE, host.world.getBlockAt(2, 64, 0).getType());
		assertTrue(host.fire(new BlockSpreadEvent(host.world.getBlockAt(3, 64, 0), host.world.getBlockAt(2, 64, 0))).isCancelled());
		assertTrue(host.fire(new BlockBurnEvent(host.world.getBlockAt(3, 65, 0))).isCancelled());
		assertTrue(hurt(DamageCause.FALL, 6).isCancelled());
		host.tick(50);
		assertFalse(hurt(DamageCause.FALL, 6).isCancelled());
	}

	@Test
	void blastwaveDuringCooldownDoesNothing() {
		host.give(steve, "Blastwave");
		steve.setItemInHand(new ItemStack(Material.BLAZE_ROD, 2));
		rightClick();
		steve.setVelocity(new Vector());
		host.tick(55);
		rightClick();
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
		assertTrue(host.fire(new EntityDamageByEntityEvent(zombie, steve, DamageCause.ENTITY_ATTACK, 5)).isCancelled());
		assertEquals(5, steve.getItemInHand().getDurability());
		assertEquals(20, steve.getFoodLevel());
		host.tick(25);
		assertEquals(19, steve.getFoodLevel());
	}

	@Test
	void decoyShowsTheCreatureAsItsOwnerUntilItDies() {
		CraftPlayer alex = host.player("Alex", 5, 5);
		host.give(steve, "Decoy");
		steve.getInventory().setItem(0, new ItemStack(Material.BLAZE_ROD));
		Zombie zombie = host.world.spawn(new Location(host.world, 10.5, 64, 0, 90, 0), Zombie.class);
		host.fire(new PlayerInteractEntityEvent(steve, zombie));
		Packet20NamedEntitySpawn spawn = (Packet20NamedEntitySpawn) sent(alex).get(0);
		assertEquals(zombie.getEntityId(), spawn.a);
		assertEquals("Steve", spawn.b);
		assertArrayEquals(new int[] { 336, 2048, 0, 64, Material.BLAZE_ROD.getId() }, new int[] { spawn.c, spawn.d, spawn.e, spawn.f, spawn.h });
		assertTrue(sent(steve).get(0) instanceof Packet20NamedEntitySpawn);
		host.tick(5);
		assertEquals(2, sent(alex).size());
		List<ItemStack> drops = new ArrayList<ItemStack>(List.of(new ItemStack(Material.ROTTEN_FLESH)));
		host.fire(new EntityDeathEvent(zombie, drops));
		assertTrue(drops.isEmpty());
		assertEquals(zombie.getEntityId(), ((Packet29DestroyEntity) sent(alex).get(2)).a[0]);
	}

	@Test
	void grapplingHookPullsTowardTheStuckHookAndSparesTheFall() {
		host.give(steve, "GrapplingHook");
		Fish hook = host.world.spawn(new Location(host.world, 0, 64, 10), Fish.class);
		hook.setShooter(steve);
		host.fire(new ProjectileLaunchEvent(hook));
		host.tick(1);
		assertEquals(0, steve.getVelocity().length());
		host.fire(new PlayerFishEvent(steve, PlayerFishEvent.State.IN_GROUND));
		host.tick(1);
		Vector v = steve.getVelocity();
		assertArrayEquals(new double[] { 0, 0, 1 }, new double[] { v.getX(), v.getY(), v.getZ() }, 1e-9);
		steve.teleport(new Location(host.world, 0, 64, 9.5));
		host.tick(1);
		assertTrue(hurt(DamageCause.FALL, 6).isCancelled());
		assertFalse(hurt(DamageCause.ENTITY_ATTACK, 6).isCancelled());
		host.tick(40);
		assertFalse(hurt(DamageCause.FALL, 6).isCancelled());
	}
}
