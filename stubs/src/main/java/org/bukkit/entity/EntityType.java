// Stand-in for the Bukkit API: entity types with their network ids.
package org.bukkit.entity;

public enum EntityType {
	DROPPED_ITEM(Item.class, 1), EXPERIENCE_ORB(ExperienceOrb.class, 2), ARROW(Arrow.class, 10),
	SNOWBALL(Snowball.class, 11), FIREBALL(Fireball.class, 12), SMALL_FIREBALL(SmallFireball.class, 13),
	ENDER_PEARL(EnderPearl.class, 14), PRIMED_TNT(TNTPrimed.class, 20), CREEPER(Creeper.class, 50),
	SKELETON(Skeleton.class, 51), SPIDER(Spider.class, 52), ZOMBIE(Zombie.class, 54), SLIME(Slime.class, 55),
	GHAST(Ghast.class, 56), PIG_ZOMBIE(PigZombie.class, 57), ENDERMAN(Enderman.class, 58), BLAZE(Blaze.class, 61),
	SHEEP(Sheep.class, 91), WOLF(Wolf.class, 95),
	IRON_GOLEM(IronGolem.class, 99), EGG(Egg.class, -1), FISHING_HOOK(Fish.class, -1), LIGHTNING(LightningStrike.class, -1),
	PLAYER(Player.class, -1);

	private final Class<? extends Entity> clazz;
	private final short typeId;

	EntityType(Class<? extends Entity> clazz, int typeId) {
		this.clazz = clazz;
		this.typeId = (short) typeId;
	}

	public Class<? extends Entity> getEntityClass() {
		return clazz;
	}

	public short getTypeId() {
		return typeId;
	}

	public static EntityType fromId(int id) {
		for (EntityType type : values()) if (type.typeId == id && id > 0) return type;
		return null;
	}
}
