package me.brinotia.S86_Powers.Entities;

import net.minecraft.server.EntityBlaze;
import net.minecraft.server.World;

/**
 * The blaze that SummonBlaze gives level 30+ casters, made in the server's world and added to it in
 * place of a plain one.
 */
public class SuperBlaze extends EntityBlaze {
	public SuperBlaze(World world) {
		super(world);
	}
}
