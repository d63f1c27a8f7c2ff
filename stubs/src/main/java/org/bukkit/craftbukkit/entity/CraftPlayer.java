// Stand-in for CraftBukkit: a player; keeps the messages and packets it is sent.
package org.bukkit.craftbukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.EntityPlayer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public class CraftPlayer extends CraftLivingEntity implements Player {
	private final String name;
	public final PermissibleBase perm = new PermissibleBase();
	public final List<String> messages = new ArrayList<String>();
	private final PlayerInventory inventory = new PlayerInventory();
	private final Set<Player> hidden = new HashSet<Player>();
	private GameMode gameMode = GameMode.SURVIVAL;
	private Location compassTarget;
	public boolean sneaking, sprinting, blocking, online = true;
	public int foodLevel = 20, level;

	public CraftPlayer(CraftWorld world, Location location, String name) {
		super(world, location, new EntityPlayer(world.getHandle()));
		this.name = name;
	}

	@Override
	public EntityPlayer getHandle() {
		return (EntityPlayer) handle;
	}

	public String getName() {
		return name;
	}

	/**
	 * The message is only stored in the list, not sent to any client as CraftBukkit does.
	 */
	public void sendMessage(String message) {
		messages.add(message);
	}

	public void sendMessage(String[] messages) {
		for (String message : messages) sendMessage(message);
	}

	public boolean isOp() {
		return perm.isOp();
	}

	public void setOp(boolean op) {
		perm.setOp(op);
	}

	public boolean hasPermission(String name) {
		return perm.hasPermission(name);
	}

	public boolean isPermissionSet(String name) {
		return perm.isPermissionSet(name);
	}

	public PermissionAttachment addAttachment(Plugin plugin) {
		return perm.addAttachment(plugin);
	}

	public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
		return perm.addAttachment(plugin, name, value);
	}

	public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) {
		return perm.addAttachment(plugin, name, value, ticks);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		return inventory.getItemInHand();
	}

	public void setItemInHand(ItemStack item) {
		inventory.setItemInHand(item);
	}

	public boolean isBlocking() {
		return blocking;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode mode) {
		gameMode = mode;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneak) {
		sneaking = sneak;
	}

	public boolean isSprinting() {
		return sprinting;
	}

	public int getFoodLevel() {
		return foodLevel;
	}

	public void setFoodLevel(int value) {
		foodLevel = value;
	}

	public int getLevel() {
		return level;
	}

	public void hidePlayer(Player player) {
		hidden.add(player);
	}

	public void showPlayer(Player player) {
		hidden.remove(player);
	}

	public boolean canSee(Player player) {
		return !hidden.contains(player);
	}

	/**
	 * Does nothing here; in CraftBukkit this sends the player's whole inventory to the client
	 * again.
	 */
	public void updateInventory() {
	}

	public void setCompassTarget(Location location) {
		compassTarget = location;
	}

	public Location getCompassTarget() {
		return compassTarget;
	}
}
