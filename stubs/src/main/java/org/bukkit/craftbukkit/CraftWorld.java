// Stand-in for CraftBukkit: a world that keeps its blocks, entities, weather and time, and records
// the effects played in it. It does no physics.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.block.CraftBlock;
import org.bukkit.craftbukkit.block.CraftBlockState;
import org.bukkit.craftbukkit.block.CraftCreatureSpawner;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CraftWorld implements World {
	private final String name;
	private final net.minecraft.server.World handle = new net.minecraft.server.World(this);
	private final Map<String, int[]> blocks = new HashMap<String, int[]>();
	/** The creature each spawner block spawns. */
	public final Map<Block, EntityType> spawnerTypes = new HashMap<Block, EntityType>();
	/** Ticks each spawner block waits before it spawns; 200 where not set, 0 while it spawns. */
	public final Map<Block, Integer> spawnerDelays = new HashMap<Block, Integer>();
	public final List<Entity> entities = new ArrayList<Entity>();
	/** Each effect played, as "EFFECT data x,y,z". */
	public final List<String> effects = new ArrayList<String>();
	public byte lightLevel = 15;
	public Biome biome = Biome.PLAINS;
	private boolean storm;
	private long time;

	public CraftWorld(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public net.minecraft.server.World getHandle() {
		return handle;
	}

	private static String key(int x, int y, int z) {
		return x + "," + y + "," + z;
	}

	public int getTypeId(int x, int y, int z) {
		int[] block = blocks.get(key(x, y, z));
		return block == null ? 0 : block[0];
	}

	public byte getData(int x, int y, int z) {
		int[] block = blocks.get(key(x, y, z));
		return block == null ? 0 : (byte) block[1];
	}

	public void setTypeIdAndData(int x, int y, int z, int id, byte data) {
		if (id == 0) blocks.remove(key(x, y, z));
		else blocks.put(key(x, y, z), new int[] { id, data });
	}

	/**
	 * Same level for every block, where CraftBukkit reads each block's light.
	 */
	public byte getLightLevel(int x, int y, int z) {
		return lightLevel;
	}

	public Biome getBiome() {
		return biome;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new CraftBlock(this, x, y, z);
	}

	public Block getBlockAt(Location location) {
		return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	public BlockState getState(CraftBlock block) {
		return block.getType() == Material.MOB_SPAWNER ? new CraftCreatureSpawner(block) : new CraftBlockState(block);
	}

	public Chunk getChunkAt(Location location) {
		return getChunkAt(getBlockAt(location));
	}

	public Chunk getChunkAt(final Block block) {
		return new Chunk() {
			public int getX() {
				return block.getX() >> 4;
			}

			public int getZ() {
				return block.getZ() >> 4;
			}

			public boolean isLoaded() {
				return true;
			}
		};
	}

	/** The entities still in the world. */
	public List<Entity> getEntities() {
		return new ArrayList<Entity>(entities);
	}

	public List<Player> getPlayers() {
		List<Player> list = new ArrayList<Player>();
		for (Entity entity : entities) if (entity instanceof Player) list.add((Player) entity);
		return list;
	}

	/** Makes the CraftBukkit class named after the API type, e.g. CraftZombie for Zombie, or the CraftBukkit class given. */
	public <T extends Entity> T spawn(Location location, Class<T> clazz) {
		try {
			Class<?> craft = CraftEntity.class.isAssignableFrom(clazz) ? clazz : Class.forName(CraftEntity.class.getPackage().getName() + ".Craft" + clazz.getSimpleName());
			T entity = clazz.cast(craft.getConstructor(CraftWorld.class, Location.class).newInstance(this, location.clone()));
			entities.add(entity);
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot spawn " + clazz.getSimpleName(), e);
		}
	}

	public Entity spawnEntity(Location location, EntityType type) {
		return spawn(location, type.getEntityClass());
	}

	public Item dropItem(Location location, ItemStack item) {
		Item drop = spawn(location, Item.class);
		drop.setItemStack(item);
		return drop;
	}

	public Item dropItemNaturally(Location location, ItemStack item) {
		// Drops at the exact location, where CraftBukkit adds a small random offset.
		return dropItem(location, item);
	}

	public LightningStrike strikeLightning(Location location) {
		return spawn(location, LightningStrike.class);
	}

	public void playEffect(Location location, Effect effect, int data) {
		effects.add(effect + " " + data + " " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ());
	}

	public void playEffect(Location location, Effect effect, int data, int radius) {
		// Ignores the radius; CraftBukkit sends the effect only to players within it.
		playEffect(location, effect, data);
	}

	public boolean hasStorm() {
		return storm;
	}

	public void setStorm(boolean storm) {
		this.storm = storm;
	}

	public long getTime() {
		// A negative full time gives a negative result here; CraftBukkit adds 24000, so -1000
		// gives 23000.
		return time % 24000;
	}

	public long getFullTime() {
		return time;
	}

	/**
	 * Replaces the full time; CraftBukkit moves the full time forward to that time of day, so from
	 * 30000, setTime(1000) gives 1000 here and 49000 there.
	 */
	public void setTime(long time) {
		this.time = time;
	}
}
