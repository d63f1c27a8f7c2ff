// Stand-in for the Bukkit API: potion effect types with their ids.
package org.bukkit.potion;

public enum PotionEffectType {
	SPEED(1), SLOW(2), FAST_DIGGING(3), INCREASE_DAMAGE(5), JUMP(8), BLINDNESS(15), NIGHT_VISION(16), WEAKNESS(18), POISON(19), CONFUSION(9);

	private final int id;

	PotionEffectType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static PotionEffectType getById(int id) {
		for (PotionEffectType type : values()) if (type.id == id) return type;
		return null;
	}
}
