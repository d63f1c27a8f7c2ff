// Stand-in for the server internals (net.minecraft.server), written from what the plug-in calls.
package net.minecraft.server;

/** Block types by id, each with its material. */
public class Block {
	public static final Block[] byId = new Block[4096];
	public final Material material;

	static {
		for (org.bukkit.Material type : org.bukkit.Material.values()) if (type.getId() > 0 && type.getId() < 256) byId[type.getId()] = new Block(Material.of(type));
	}

	public Block(Material material) {
		this.material = material;
	}
}
