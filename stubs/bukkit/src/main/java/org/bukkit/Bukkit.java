// Stand-in for the Bukkit API (no registry reached here serves it): the static access to the running server.
package org.bukkit;

public final class Bukkit {
	static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}
}
