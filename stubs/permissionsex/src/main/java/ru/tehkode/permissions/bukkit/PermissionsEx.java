// Stand-in for the PermissionsEx plug-in (no registry reached here serves it): each player's permission nodes are
// read from its own config.yml, as "users: <player name>: permissions: [node, ...]".
package ru.tehkode.permissions.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.PermissionUser;

public class PermissionsEx extends JavaPlugin {
	private static PermissionManager manager;

	@Override
	public void onEnable() {
		manager = new PermissionManager(getConfig());
	}

	public static PermissionManager getPermissionManager() {
		return manager;
	}

	public static PermissionUser getUser(Player player) {
		return manager.getUser(player.getName());
	}
}
