// Stand-in for the Bukkit API (no registry reached here serves it): the item types the plug-ins use, with their ids.
package org.bukkit;

public enum Material {
	AIR(0), DIAMOND_BLOCK(57);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		throw new IllegalArgumentException("No material with id " + id);
	}
}
