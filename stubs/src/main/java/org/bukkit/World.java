// Stand-in for the Bukkit API: a world of blocks and entities.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Declares only a subset of Bukkit's World methods; others will not compile against this stub.
 */
public interface World {
	String getName();

	Block getBlockAt(int x, int y, int z);

	Block getBlockAt(Location location);

	Chunk getChunkAt(Block block);

	Chunk getChunkAt(Location location);

	List<Entity> getEntities();

	List<Player> getPlayers();

	<T extends Entity> T spawn(Location location, Class<T> clazz);

	Entity spawnEntity(Location location, EntityType type);

	Item dropItem(Location location, ItemStack item);

	Item dropItemNaturally(Location location, ItemStack item);

	LightningStrike strikeLightning(Location location);

	void playEffect(Location location, Effect effect, int data);

	void playEffect(Location location, Effect effect, int data, int radius);

	boolean hasStorm();

	void setStorm(boolean storm);

	long getTime();

	long getFullTime();

	void setTime(long time);
}
