/*
 * Runs each passive power on a test server built by Host. A test gives Steve a power and sets
 * player fields, blocks, weather, time or light directly. It then advances host.tick, or fires
 * damage, interaction, movement and block events. Powers that act on a timer are observed by
 * counting ticks until a change in health, food, air, velocity or effects. Powers that react to
 * events are checked through the returned event's damage or cancelled flag, the items spawned, or
 * the packets another player's connection records.
 */
package me.brinotia.S86_Powers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.server.DataWatcher;
import net.minecraft.server.Packet;
import net.minecraft.server.Packet20NamedEntitySpawn;
import net.minecraft.server.Packet24MobSpawn;
import net.minecraft.server.Packet29DestroyEntity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Zombie;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetEvent.TargetReason;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PassivePowersTest {
	@TempDir
	File folder;
	Host host;
	CraftPlayer steve;

	@BeforeEach
	void start() throws Exception {
		host = new Host(folder);
		steve = host.player("Steve", 0, 0);
	}

	/** Steve at 0, 64, 0 facing +z, given the power. */
	CraftPlayer holder(String power) {
		return host.give(steve, power);
	}

	static PotionEffect effect(Object entity, PotionEffectType type) {
		// The entity is cast to CraftLivingEntity to read its effect map. It returns null when the
		// effect is missing, so a test that calls getAmplifier on the result fails with an
		// exception.
		return ((CraftLivingEntity) entity).effects.get(type);
	}

	void assertEffect(Object entity, PotionEffectType type, int amplifier) {
		PotionEffect effect = effect(entity, type);
		assertTrue(effect != null && effect.getAmplifier() == amplifier, type + " " + amplifier + " on " + entity);
	}

	List<Item> items(Material type) {
		// Only Item entities whose stack has the given type are kept, in the order getEntities
		// returns them.
		return host.world.getEntities().stream().filter(e -> e instanceof Item && ((Item) e).getItemStack().getType() == type).map(e -> (Item) e).collect(Collectors.toList());
	}

	<T extends Entity> T spawn(Class<T> type, double x, double y, double z) {
		return host.world.spawn(new Location(host.world, x, y, z), type);
	}

	<T extends Entity> List<T> spawned(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Entity entity : host.world.getEntities()) if (type.isInstance(entity)) list.add(type.cast(entity));
		return list;
	}

	EntityDamageByEntityEvent hit(Entity damager, Entity victim, int damage) {
		return host.fire(new EntityDamageByEntityEvent(damager, victim, DamageCause.ENTITY_ATTACK, damage));
	}

	void water(int x, int y, int z) {
		// Still water is placed without flowing; tests fill the feet and head blocks to put Steve
		// under water.
		host.world.getBlockAt(x, y, z).setType(Material.STATIONARY_WATER);
	}

	@Test
	void acidBloodPoisonsAttackersAndTurnsPoisonIntoHealth() {
		CraftPlayer steve = holder("AcidBlood");
		steve.level = 25;
		Zombie zombie = spawn(Zombie.class, 2, 64, 0);
		host.fire(new EntityDamageByEntityEvent(zombie, steve, DamageCause.ENTITY_ATTACK, 4));
		PotionEffect poison = effect(zombie, PotionEffectType.POISON);
		// At level 25 the attacker gets Poison with amplifier 2 for 100 ticks.
		assertEquals(100, poison.getDuration());
		assertEquals(2, poison.getAmplifier());
		steve.setHealth(10);
		// Poison damage of 4 is cancelled and heals 2 instead, taking Steve from 10 to 12 health.
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.POISON, 4)).isCancelled());
		assertEquals(12, steve.getHealth());
	}

	@Test
	void aquaphileBreathesAndHealsInWaterSwimsFastAndDrinksSnowballs() {
		CraftPlayer steve = holder("Aquaphile");
		steve.setHealth(10);
		// A snowball hit, even with 0 damage, is cancelled and heals 2.
		assertTrue(host.fire(new EntityDamageByEntityEvent(spawn(Snowball.class, 0, 66, 2), steve, DamageCause.PROJECTILE, 0)).isCancelled());
		assertEquals(12, steve.getHealth());
		water(0, 64, 0);
		water(0, 65, 0);
		steve.setRemainingAir(10);
		steve.setItemInHand(new ItemStack(Material.IRON_SWORD));
		// With Steve blocking with a sword, five ticks under water refill his air to 300 and give
		// him a velocity of 0.1 along +z.
		steve.blocking = true;
		host.tick(5);
		assertEquals(300, steve.getRemainingAir());
		assertEquals(0.1, steve.getVelocity().getZ(), 1e-9);
		host.tick(95);
		// After 100 ticks in water his health has risen from 12 to 14.
		assertEquals(14, steve.getHealth());
		// Once the power is gone, the water neither heals nor speeds him.
		host.command(host.server.console, "powers player Steve Aquaphile -u");
		// Velocity is set to zero first, so any push from the water after the power is removed
		// would show up.
		steve.setVelocity(new Vector());
		host.tick(100);
		assertEquals(14, steve.getHealth());
		assertEquals(0, steve.getVelocity().getZ());
	}

	@Test
	void arachnophileIsSpedSpidersFollowAndDefendAndFallsHurtLess() {
		CraftPlayer steve = holder("Arachnophile");
		Spider spider = spawn(Spider.class, 20, 64, 0);
		// The spider cannot target the holder.
		assertTrue(host.fire(new EntityTargetEvent(spider, steve, TargetReason.CLOSEST_PLAYER)).isCancelled());
		host.tick(5);
		assertEquals(1, effect(steve, PotionEffectType.JUMP).getAmplifier());
		assertEquals(1, effect(steve, PotionEffectType.SPEED).getAmplifier());
		// Five ticks later the spider that started 20 blocks away stands at Steve's exact
		// location.
		assertEquals(steve.getLocation(), spider.getLocation());
		Zombie zombie = spawn(Zombie.class, 2, 64, 0);
		host.fire(new EntityDamageByEntityEvent(zombie, steve, DamageCause.ENTITY_ATTACK, 2));
		// When a zombie hits Steve, the spider takes the zombie as its target.
		assertSame(zombie, spider.getTarget());
		// A fall of 5 is cut to 2 damage, and poison damage is cancelled completely.
		assertEquals(2, host.fire(new EntityDamageEvent(steve, DamageCause.FALL, 5)).getDamage());
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.POISON, 1)).isCancelled());
	}

	@Test
	void cookiesRainOnHungryHoldersOutdoors() {
		CraftPlayer steve = holder("CookieRain");
		// Food level 5 makes Steve hungry, so cookies start to fall.
		steve.foodLevel = 5;
		host.tick(5);
		List<Item> cookies = items(Material.COOKIE);
		assertEquals(1, cookies.size());
		Location drop = cookies.get(0).getLocation();
		assertEquals(256, drop.getY());
		// The cookie is dropped at height 256, within 2.5 blocks of Steve on both x and z.
		assertTrue(Math.abs(drop.getX()) <= 2.5 && Math.abs(drop.getZ()) <= 2.5);
		// A block six above Steve puts him under cover, and twenty more ticks add no cookie.
		host.world.getBlockAt(0, 70, 0).setType(Material.STONE);
		host.tick(20);
		assertEquals(1, items(Material.COOKIE).size());
	}

	@Test
	void diversionSendsADecoyThatLooksLikeTheHiddenHolderUntilItEnds() {
		CraftPlayer steve = holder("Diversion"), alex = host.player("Alex", 5, 0);
		steve.setItemInHand(new ItemStack(Material.IRON_SWORD));
		Zombie zombie = spawn(Zombie.class, 2, 64, 0);
		host.fire(new EntityDamageByEntityEvent(zombie, steve, DamageCause.ENTITY_ATTACK, 4));
		// When Steve is hit, a PigZombie decoy appears at his location, angry, aimed at the
		// attacker and taken as the attacker's target.
		PigZombie decoy = (PigZombie) host.world.getEntities().stream().filter(e -> e instanceof PigZombie).findFirst().get();
		assertEquals(steve.getLocation(), decoy.getLocation());
		assertTrue(decoy.isAngry());
		assertSame(zombie, decoy.getTarget());
		assertSame(decoy, zombie.getTarget());
		// The first packet Alex receives spawns the decoy's entity id as a named player called
		// Steve holding his iron sword, and Steve himself is hidden from Alex.
		Packet20NamedEntitySpawn spawn = assertInstanceOf(Packet20NamedEntitySpawn.class, alex.getHandle().netServerHandler.sent.get(0));
		assertEquals(decoy.getEntityId(), spawn.a);
		assertEquals("Steve", spawn.b);
		assertEquals(Material.IRON_SWORD.getId(), spawn.h);
		assertFalse(alex.canSee(steve));
		assertTrue(Host.text(steve.messages).contains("Diversion created!"));
		// While the diversion lasts, Steve's own attack on the zombie is cancelled.
		assertTrue(host.fire(new EntityDamageByEntityEvent(steve, zombie, DamageCause.ENTITY_ATTACK, 4)).isCancelled());
		host.tick(200);
		assertFalse(alex.canSee(steve));
		host.tick(1);
		// The diversion ends on tick 201: Steve is visible again, the decoy is dead and he is told
		// he is exposed.
		assertTrue(alex.canSee(steve));
		assertEquals(0, decoy.getHealth());
		assertTrue(Host.text(steve.messages).contains("You become exposed!"));
	}

	@Test
	void enderFinesseSpeedBlinkPearlSafetyAndRefund() {
		host.give(steve, "EnderFinesse");
		steve.sprinting = true;
		host.tick(1);
		PotionEffect speed = steve.effects.get(PotionEffectType.SPEED);
		assertEquals(1, speed.getAmplifier());
		// Sprinting gives Speed with amplifier 1 that lasts only 5 ticks.
		assertEquals(5, speed.getDuration());
		// A wall two blocks thick, clicked at head height: the blink lands just past it.
		for (int z = 3; z <= 4; z++) for (int y = 64; y <= 65; y++) host.world.getBlockAt(0, y, z).setType(Material.STONE);
		steve.setItemInHand(new ItemStack(Material.ENDER_PEARL, 2));
		host.fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_BLOCK, steve.getItemInHand(), host.world.getBlockAt(0, 65, 3), BlockFace.NORTH));
		// He lands at z 5, the first open block behind the two-block wall, with his feet at 64
		// although the click was at head height; one pearl is spent.
		assertEquals(new Location(host.world, 0, 64, 5), steve.getLocation());
		assertEquals(1, steve.getItemInHand().getAmount());
		EnderPearl pearl = steve.launchProjectile(EnderPearl.class);
		host.fire(new ProjectileLaunchEvent(pearl));
		// Launching a pearl gives one back, so the stack goes from 1 to 2.
		assertEquals(2, steve.getItemInHand().getAmount());
		// Damage from the pearl, raised with cause FALL, is cancelled.
		assertTrue(host.fire(new EntityDamageByEntityEvent(pearl, steve, DamageCause.FALL, 5)).isCancelled());
	}

	@Test
	void featherFallGlidesLeavesPushingFeathersAndSoftensLandings() {
		CraftPlayer steve = holder("FeatherFall");
		Zombie zombie = spawn(Zombie.class, 0.5, 63.5, 0.5);
		steve.setFallDistance(5);
		steve.setVelocity(new Vector(0, -2, 0));
		host.tick(1);
		// A downward speed of 2 is capped at 0.5 within one tick.
		assertEquals(-0.5, steve.getVelocity().getY(), 1e-9);
		Item feather = items(Material.FEATHER).get(0);
		assertEquals(63, feather.getLocation().getY());
		// A feather is left at y 63, and it pushes the zombie standing at that height upward at
		// 0.5.
		assertEquals(0.5, zombie.getVelocity().getY(), 1e-9);
		// With fall distance 5 the landing damage is cancelled completely.
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.FALL, 8)).isCancelled());
		steve.setFallDistance(0);
		host.tick(5);
		// Five ticks after the fall distance returns to 0, every feather is gone.
		assertTrue(items(Material.FEATHER).isEmpty());
		// Sneaking falls at full speed, and the landing is halved and throws out a ring of feathers.
		steve.sneaking = true;
		steve.setFallDistance(5);
		host.tick(1);
		assertEquals(-0.5, steve.getVelocity().getY(), 1e-9);
		// While sneaking, the speed of -0.5 left from before is not changed, and the fall distance
		// is reset to 0 on that tick.
		assertEquals(0, steve.getFallDistance());
		steve.setFallDistance(6);
		// After a fall of 6, damage of 7 becomes 3, half rounded down.
		assertEquals(3, host.fire(new EntityDamageEvent(steve, DamageCause.FALL, 7)).getDamage());
		// The landing throws out 25 feathers with a vertical speed of 0.05, and at least one of
		// them moves at -6 along x.
		assertEquals(25, items(Material.FEATHER).stream().filter(i -> i.getVelocity().getY() == 0.05).count());
		assertTrue(items(Material.FEATHER).stream().anyMatch(i -> i.getVelocity().getX() == -6));
	}

	@Test
	void fireAuraFeedsOnFireAndFireballsButSuffersWaterSnowAndRainAndMeltsIce() {
		host.give(steve, "FireAura");
		steve.foodLevel = 3;
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.FIRE, 1)).isCancelled());
		// Fire damage is cancelled and adds one food, taking Steve from 3 to 4; lava damage is
		// cancelled too.
		assertEquals(4, steve.getFoodLevel());
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.LAVA, 4)).isCancelled());
		hit(host.world.spawn(steve.getLocation(), Snowball.class), steve, 0);
		// A snowball hit with 0 damage still costs 2 health.
		assertEquals(18, steve.getHealth());
		assertTrue(hit(host.world.spawn(steve.getLocation(), Fireball.class), steve, 6).isCancelled());
		// A fireball hit is cancelled and gives those 2 health back, up to 20.
		assertEquals(20, steve.getHealth());
		steve.foodLevel = 20;
		host.world.setStorm(true);
		host.world.getBlockAt(0, 64, 0).setType(Material.WATER);
		host.tick(10);
		assertEquals(17, steve.getHealth());
		// Ten ticks standing in water during a storm cost one health and one food.
		assertEquals(19, steve.getFoodLevel());
		host.world.getBlockAt(0, 64, 0).setType(Material.LAVA);
		steve.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
		host.tick(10);
		// Ten ticks in lava wear the held iron sword to a durability value of 5.
		assertEquals(5, steve.getItemInHand().getDurability());
		host.world.getBlockAt(0, 64, 0).setType(Material.SNOW);
		host.world.getBlockAt(0, 63, 0).setType(Material.ICE);
		host.fire(new PlayerMoveEvent(steve, steve.getLocation(), steve.getLocation()));
		assertEquals(Material.AIR, host.world.getBlockAt(0, 64, 0).getType());
		// A move event melts the snow at his feet to air and the ice below him to water.
		assertEquals(Material.WATER, host.world.getBlockAt(0, 63, 0).getType());
	}

	@Test
	void fullMoonShowsTheHolderAsAWolfWithAWolfsStrengths() throws Exception {
		steve.teleport(new Location(host.world, 2, 64, 0));
		holder("Lycanthropy");
		CraftPlayer alex = host.player("Alex", 5, 0);
		steve.getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
		// At time 14000 on day 0 the moon is full, so the holder turns into a wolf on the next
		// tick.
		host.world.setTime(14000);
		host.tick(1);
		assertTrue(Host.text(steve.messages).contains("Full moon! You transform into a wolf!"));
		List<Packet> sent = alex.getHandle().netServerHandler.sent;
		// Alex is sent a packet destroying Steve's entity, followed by a mob-spawn packet for a
		// wolf.
		assertArrayEquals(new int[] { steve.getEntityId() }, ((Packet29DestroyEntity) sent.get(0)).a);
		Packet24MobSpawn wolf = (Packet24MobSpawn) sent.get(1);
		assertEquals(EntityType.WOLF.getTypeId(), wolf.b);
		assertEquals(64, wolf.c);
		Field meta = Packet24MobSpawn.class.getDeclaredField("s");
		meta.setAccessible(true);
		assertEquals((byte) 2, ((DataWatcher) meta.get(wolf)).values.get(16));
		assertEquals(1, effect(steve, PotionEffectType.FAST_DIGGING).getAmplifier());
		assertEquals(0, effect(steve, PotionEffectType.INCREASE_DAMAGE).getAmplifier());
		assertTrue(steve.effects.containsKey(PotionEffectType.NIGHT_VISION));
		assertEquals(Material.IRON_HELMET, steve.getInventory().getItem(0).getType());
		// The helmet is moved from the helmet slot into inventory slot 0.
		assertEquals(Material.AIR, steve.getInventory().getHelmet().getType());
		alex.setItemInHand(new ItemStack(Material.IRON_SWORD));
		// A hit of 3 from Alex's iron sword is doubled to 6 against the wolf form.
		assertEquals(6, host.fire(new EntityDamageByEntityEvent(alex, steve, DamageCause.ENTITY_ATTACK, 3)).getDamage());
		sent.clear();
		host.world.setTime(23000);
		host.tick(1);
		// At time 23000 the form ends: the wolf's id is destroyed, Steve is spawned again and is
		// told so.
		assertArrayEquals(new int[] { wolf.a }, ((Packet29DestroyEntity) sent.get(0)).a);
		assertEquals("Steve", ((Packet20NamedEntitySpawn) sent.get(1)).b);
		assertTrue(Host.text(steve.messages).contains("You return to human form."));
		sent.clear();
		// Eight days later, at the same hour, the moon is full again, and the wolf is sent with
		// the same entity id as before.
		host.world.setTime(8 * 24000 + 14000);
		host.tick(1);
		assertArrayEquals(new int[] { steve.getEntityId() }, ((Packet29DestroyEntity) sent.get(0)).a);
		assertEquals(wolf.a, ((Packet24MobSpawn) sent.get(1)).a);
	}

	@Test
	void hasteKeepsMiningSpeedBoosted() {
		host.give(steve, "Haste");
		host.tick(5);
		// Haste keeps Mining Fatigue's opposite, Haste, at amplifier 3, and puts it back within 5
		// ticks after the effects are cleared.
		assertEffect(steve, PotionEffectType.FAST_DIGGING, 3);
		steve.effects.clear();
		host.tick(5);
		assertEffect(steve, PotionEffectType.FAST_DIGGING, 3);
	}

	@Test
	void holyAuraTorchWeakensMonstersStrengthensPlayersAndStopsPvpAround() {
		host.give(steve, "HolyAura");
		steve.getInventory().setItem(0, new ItemStack(Material.TORCH));
		Zombie monster = spawn(Zombie.class, 5, 64, 0);
		CraftPlayer alex = host.player("Alex", 3, 0), bob = host.player("Bob", 30, 0);
		host.tick(5);
		assertEffect(monster, PotionEffectType.SLOW, 2);
		assertEffect(monster, PotionEffectType.WEAKNESS, 2);
		assertEffect(alex, PotionEffectType.INCREASE_DAMAGE, 2);
		assertEffect(steve, PotionEffectType.INCREASE_DAMAGE, 2);
		// Bob, 30 blocks away, is outside the aura and gets no effects.
		assertTrue(bob.effects.isEmpty());
		assertTrue(hit(bob, alex, 4).isCancelled());
		Arrow arrow = host.world.spawn(bob.getLocation(), Arrow.class);
		arrow.setShooter(bob);
		// PvP against Alex inside the aura is cancelled even when the attacker is outside it, both
		// for melee and for an arrow whose shooter is a player.
		assertTrue(hit(arrow, alex, 4).isCancelled());
		// A monster's hit on Alex is still allowed.
		assertFalse(hit(monster, alex, 4).isCancelled());
		steve.online = false;
		host.tick(5);
		// With the holder offline, the next pass lifts the protection and Bob's hit goes through.
		assertFalse(hit(bob, alex, 4).isCancelled());
	}

	@Test
	void jackpotPaysADiamondForOreButNotForOrePlacedByTheHolder() throws Exception {
		// A chance of 100 makes every iron ore pay.
		host.server.getPluginLoader().disablePlugin(host.plugin);
		// The file is written while the plugin is disabled, so the following enable reads it; the
		// chance is set for both ore kinds broken below.
		Files.writeString(new File(host.plugin.getDataFolder(), "pConfig.yml").toPath(), "powers:\n  Jackpot:\n    iron-chance: 100\n    redstone-chance: 100\n");
		host.server.getPluginLoader().enablePlugin(host.plugin);
		host.give(steve, "Jackpot");
		Block ore = host.world.getBlockAt(0, 60, 0), placed = host.world.getBlockAt(1, 64, 0);
		ore.setType(Material.IRON_ORE);
		host.fire(new BlockBreakEvent(ore, steve));
		// Breaking natural iron ore drops a diamond.
		assertEquals(Material.DIAMOND, spawned(Item.class).get(0).getItemStack().getType());
		placed.setType(Material.IRON_ORE);
		host.fire(new BlockPlaceEvent(placed, new ItemStack(Material.IRON_ORE), steve));
		host.fire(new BlockBreakEvent(placed, steve));
		// Ore placed by the holder and then broken pays nothing, so the item count stays at one.
		assertEquals(1, spawned(Item.class).size());
		ore.setType(Material.GLOWING_REDSTONE_ORE);
		host.fire(new BlockBreakEvent(ore, steve));
		// Glowing redstone ore also pays, which brings the count to two.
		assertEquals(2, spawned(Item.class).size());
	}

	@Test
	void lycanthropyConsumableNeedsLevelThirty() {
		CraftPlayer steve = holder("Lycanthropy"), alex = host.player("Alex", 5, 0);
		// Day 1 at 14000 is not a full moon, so any transformation here has to come from the bone.
		host.world.setTime(24000 + 14000);
		steve.setItemInHand(new ItemStack(Material.BONE));
		steve.level = 29;
		host.fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, steve.getItemInHand(), null, null));
		host.tick(1);
		// At level 29 the bone click does nothing: Steve gets no message and Alex gets no packet.
		assertTrue(steve.messages.isEmpty() && alex.getHandle().netServerHandler.sent.isEmpty());
		steve.level = 30;
		host.fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, steve.getItemInHand(), null, null));
		host.tick(1);
		assertTrue(Host.text(steve.messages).contains("You transform into a wolf!"));
		// At level 30 the transformation goes through, and the wolf spawn is the second packet
		// Alex receives, after the destroy.
		assertInstanceOf(Packet24MobSpawn.class, alex.getHandle().netServerHandler.sent.get(1));
	}

	@Test
	void photosynthesisFeedsAndHealsInSunlightOnly() {
		CraftPlayer steve = holder("Photosynthesis");
		steve.setHealth(10);
		steve.foodLevel = 10;
		host.tick(5);
		assertEquals(11, steve.getHealth());
		// In open sky, five ticks add one health and one food.
		assertEquals(11, steve.getFoodLevel());
		assertTrue(host.world.effects.contains("ENDER_SIGNAL 0 0,65,0"));
		host.world.getBlockAt(0, 70, 0).setType(Material.STONE);
		host.tick(10);
		// With a block overhead, ten more ticks give no healing.
		assertEquals(11, steve.getHealth());
	}

	@Test
	void sonarListsPlayersWithinAHundredBlocksEachSecond() {
		CraftPlayer steve = holder("Sonar");
		// Alex, 12.9 blocks away, is reported as 12 meters, so the distance is truncated; Bob at
		// 150 is out of range and is not listed.
		host.player("Alex", 12.9, 0);
		host.player("Bob", 150, 0);
		steve.setItemInHand(new ItemStack(Material.WATCH));
		host.tick(20);
		// While the watch is held, a report comes every 20 ticks: a header line and then one line
		// per player in range.
		assertEquals("Players in range:\nAlex: 12 meters away.", Host.text(steve.messages));
		host.tick(20);
		assertTrue(Host.text(steve.messages).contains("Alex: 12 meters away."));
	}

	@Test
	void stormChaserIsStrongFastAndFedInStormsAndLightningProof() {
		CraftPlayer steve = holder("StormChaser");
		steve.foodLevel = 10;
		host.world.setStorm(true);
		host.tick(1);
		assertEquals(0, effect(steve, PotionEffectType.INCREASE_DAMAGE).getAmplifier());
		assertEquals(1, effect(steve, PotionEffectType.SPEED).getAmplifier());
		// In a storm, one tick gives Strength amplifier 0 and Speed amplifier 1 and raises food
		// from 10 to 14.
		assertEquals(14, steve.getFoodLevel());
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.LIGHTNING, 5)).isCancelled());
	}

	@Test
	void sugarSpeedsUpAsItIsEatenThenCrashes() {
		CraftPlayer steve = holder("SugarHigh");
		steve.setItemInHand(new ItemStack(Material.SUGAR, 2));
		host.tick(5);
		assertTrue(Host.text(steve.messages).contains("SUGAR! What a rush!"));
		// Five ticks in, the first sugar gives a message and Speed amplifier 0.
		assertEquals(0, effect(steve, PotionEffectType.SPEED).getAmplifier());
		host.tick(40);
		// By tick 45 one sugar is left, and by tick 50 Speed has risen to amplifier 1.
		assertEquals(1, steve.getItemInHand().getAmount());
		host.tick(5);
		assertEquals(1, effect(steve, PotionEffectType.SPEED).getAmplifier());
		host.tick(40);
		// By tick 90 both sugars are gone and the hand is empty.
		assertEquals(Material.AIR, steve.getItemInHand().getType());
		host.tick(295);
		assertTrue(steve.messages.isEmpty());
		host.tick(5);
		// There are no messages through tick 385; the crash comes by tick 390, with Slowness
		// amplifier 1.
		assertTrue(Host.text(steve.messages).contains("You crash from sugar withdrawal"));
		assertEquals(1, effect(steve, PotionEffectType.SLOW).getAmplifier());
	}

	@Test
	void trackerReportsDistanceWhileCompassIsCarried() {
		host.give(steve, "Tracker");
		Zombie zombie = spawn(Zombie.class, 0, 64, 10);
		host.fire(new PlayerInteractEntityEvent(steve, zombie));
		assertEquals("Now tracking Zombie.", Host.text(steve.messages));
		host.tick(21);
		// Without a compass in the inventory, 21 ticks pass without any distance report.
		assertEquals("", Host.text(steve.messages));
		steve.getInventory().setItem(1, new ItemStack(Material.COMPASS));
		host.tick(1);
		assertEquals("Target is 10 meters away.", Host.text(steve.messages));
		// With a compass in any slot, the next tick reports the distance of 10 and points the
		// compass at the zombie.
		assertEquals(zombie.getLocation(), steve.getCompassTarget());
		host.fire(new EntityDeathEvent(zombie, new ArrayList<ItemStack>()));
		// The target's death ends the tracking and tells the holder.
		assertEquals("Target killed, no longer tracking.", Host.text(steve.messages));
	}

	@Test
	void vampiresStarveAndBurnInSunlightSprintFastAndTakeNoFalls() {
		CraftPlayer steve = holder("Vampirism");
		host.tick(10);
		assertEquals(19, steve.getFoodLevel());
		// Ten ticks in sunlight cost one food and play a smoke effect at head height.
		assertTrue(host.world.effects.contains("SMOKE 4 0,65,0"));
		steve.foodLevel = 0;
		steve.sprinting = true;
		host.tick(5);
		assertEquals(20, steve.getFireTicks());
		assertEquals(2, effect(steve, PotionEffectType.SPEED).getAmplifier());
		// With food 0 and sprinting, five ticks set Steve burning for 20 ticks and give Speed and
		// Jump at amplifier 2.
		assertEquals(2, effect(steve, PotionEffectType.JUMP).getAmplifier());
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.FALL, 5)).isCancelled());
	}

	@Test
	void waterBarrierHealsAndBreathesUnderwaterAndStopsExplosions() {
		CraftPlayer steve = holder("WaterBarrier");
		// Water only at head height is enough for the power to act.
		water(0, 65, 0);
		steve.setHealth(10);
		steve.setRemainingAir(10);
		host.tick(10);
		assertEquals(14, steve.getHealth());
		// Within 10 ticks health rises from 10 to 14 and air is refilled to 300; explosion damage
		// is cancelled.
		assertEquals(300, steve.getRemainingAir());
		assertTrue(host.fire(new EntityDamageEvent(steve, DamageCause.ENTITY_EXPLOSION, 6)).isCancelled());
	}
}
