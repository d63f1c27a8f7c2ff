/*
 * Builds Minecraft network packets that spawn, equip, move, turn, update or remove an entity by
 * its id. Public packet fields are assigned directly, and the private equipment item and spawn
 * metadata fields are set through reflection. Each method returns a new packet and shares no state
 * with the others, so they can be called in any order. Nothing is sent here; the caller delivers
 * the packets.
 */
package me.brinotia.S86_Powers.Utils;

import java.lang.reflect.Field;

import me.brinotia.S86_Powers.S86_Powers;

import net.minecraft.server.DataWatcher;
import net.minecraft.server.MathHelper;
import net.minecraft.server.Packet20NamedEntitySpawn;
import net.minecraft.server.Packet24MobSpawn;
import net.minecraft.server.Packet29DestroyEntity;
import net.minecraft.server.Packet31RelEntityMove;
import net.minecraft.server.Packet32EntityLook;
import net.minecraft.server.Packet33RelEntityMoveLook;
import net.minecraft.server.Packet34EntityTeleport;
import net.minecraft.server.Packet35EntityHeadRotation;
import net.minecraft.server.Packet38EntityStatus;
import net.minecraft.server.Packet5EntityEquipment;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class PacketMaker {
	/**
	 * The plugin instance is accepted but not stored.
	 */
	public PacketMaker(S86_Powers instance) {}
	
	/**
	 * Integer and Byte arguments are unboxed into primitive fields, so passing null throws a
	 * NullPointerException.
	 */
	public Packet5EntityEquipment p5(Integer id, Integer slot, ItemStack item) {
		Packet5EntityEquipment p5 = new Packet5EntityEquipment();
		p5.a = id;
		p5.b = slot;
		// The item field is not public, so it is set through reflection
		try {
			Field field = p5.getClass().getDeclaredField("c");
			field.setAccessible(true);
			field.set(p5, item);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return p5;
	}
	
	public Packet20NamedEntitySpawn p20(Integer id, Location loc, String playerName) {
		Packet20NamedEntitySpawn p20 = new Packet20NamedEntitySpawn();
        p20.a = id;
        p20.b = playerName;
        // Positions are sent as fixed-point values (1/32 block), angles as 1/256 of a turn
        p20.c = MathHelper.floor(loc.getX() * 32.0d);
        p20.d = MathHelper.floor(loc.getY() * 32.0d);
        p20.e = MathHelper.floor(loc.getZ() * 32.0d);
        // Example: a yaw of 90 gives 90*256/360 = 64, and a yaw of 270 gives 192, which wraps to
        // -64 as a byte.
        p20.f = (byte)(int)(loc.getYaw() * 256.0f / 360.0f);
        p20.g = (byte)(int)(loc.getPitch() * 256.0f / 360.0f);
        // The held item is looked up by name among online players; if no player has that name, or
        // their hand holds nothing, id 0 is sent.
        if (Bukkit.getServer().getPlayer(playerName) != null && Bukkit.getServer().getPlayer(playerName).getItemInHand() != null) p20.h = (short) Bukkit.getServer().getPlayer(playerName).getItemInHand().getTypeId();
        else p20.h = 0;

        // A new watcher with only entry 16 set to byte 0 is sent, rather than one taken from a
        // live entity.
        DataWatcher metadata = new DataWatcher();
        metadata.a(16, (byte)0);
        try { Field field = p20.getClass().getDeclaredField("i"); field.setAccessible(true); field.set(p20, metadata); } catch (Exception e) { e.printStackTrace(); }
        return p20;
	}
	
	public Packet24MobSpawn p24(Integer id, Location loc, EntityType entityType, DataWatcher metadata) {
		Packet24MobSpawn p24 = new Packet24MobSpawn();
		p24.a = id;
		// The entity type number comes from Bukkit's EntityType.
		p24.b = entityType.getTypeId();
		p24.c = (int) MathHelper.floor(loc.getX() * 32.0d);
		p24.d = (int) MathHelper.floor(loc.getY() * 32.0d);
		p24.e = (int) MathHelper.floor(loc.getZ() * 32.0d);
		p24.f = (byte) (loc.getYaw() * 256.0F / 360.0F);
		p24.g = (byte) (loc.getPitch() * 256.0F / 360.0F);
		// The head yaw is copied from the body yaw, so the head faces the same way as the body.
		p24.h = p24.f;
		
		try {
			Field field = p24.getClass().getDeclaredField("s");
			field.setAccessible(true);
			field.set(p24, metadata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return p24;
	}
	
	public Packet29DestroyEntity p29(Integer id) {
		// The packet takes an array of ids, so the single id is wrapped in a one-element array.
		return new Packet29DestroyEntity(new int[] { id });
	}
	
	public Packet31RelEntityMove p31(Integer id, Location loc) {
		Packet31RelEntityMove p31 = new Packet31RelEntityMove();
		p31.a = id;
		p31.b = (byte) loc.getX();
    	p31.c = (byte) loc.getY();
    	p31.d = (byte) loc.getZ();
    	return p31;
	}
	
	public Packet32EntityLook p32(Integer id, Location loc) {
		Packet32EntityLook p32 = new Packet32EntityLook();
		p32.a = id;
		// Only rotation is sent; the location's coordinates are ignored.
		p32.b = (byte) (loc.getYaw() * 256.0f / 360.0f);
		p32.c = (byte) (loc.getPitch() * 256.0f / 360.0f);
    	return p32;
	}
	
	public Packet33RelEntityMoveLook p33(Integer id, Location from, Location to) {
		Packet33RelEntityMoveLook p33 = new Packet33RelEntityMoveLook();
		p33.a = id;
		// Stores to minus from, scaled by 32 and cut to a byte, so only moves of under 4 blocks
		// per axis fit (128 / 32). A 1.5 block gap gives 48; larger gaps wrap around.
		p33.b = (byte) MathHelper.floor((to.getX() - from.getX()) * 32.0);
        p33.c = (byte) MathHelper.floor((to.getY() - from.getY()) * 32.0);
        p33.d = (byte) MathHelper.floor((to.getZ() - from.getZ()) * 32.0);
        // The new facing is taken from the destination alone.
        p33.e = (byte) (to.getYaw() * 256.0f / 360.0f);
        p33.f = (byte) (to.getPitch() * 256.0f / 360.0f);
    	return p33;
	}
	
	public Packet34EntityTeleport p34(Integer id, Location loc) {
		Packet34EntityTeleport p34 = new Packet34EntityTeleport();
		p34.a = id;
		// Absolute coordinates avoid the per-axis range limit of relative moves. Example: x = 10.5
		// becomes 336.
		p34.b = MathHelper.floor(loc.getX() * 32.0);
    	p34.c = MathHelper.floor(loc.getY() * 32.0);
    	p34.d = MathHelper.floor(loc.getZ() * 32.0);
    	p34.e = (byte) (loc.getYaw() * 256.0f / 360.0f);
    	p34.f = (byte) (loc.getPitch() * 256.0f / 360.0f);
    	return p34;
	}
	
	public Packet35EntityHeadRotation p35(Integer id, Location loc) {
		Packet35EntityHeadRotation p35 = new Packet35EntityHeadRotation();
    	p35.a = id;
    	// Only yaw is sent, because this packet has no pitch field.
    	p35.b = (byte) (loc.getYaw() * 256.0f / 360.0f);
    	return p35;
	}
	
	public Packet38EntityStatus p38(Integer id, Byte status) {
		Packet38EntityStatus p38 = new Packet38EntityStatus();
		p38.a = id;
    	p38.b = status;
    	return p38;
	}
}
