// Stand-in for the PermissionsEx plug-in (no registry reached here serves it): looks users up in its config.yml.
package ru.tehkode.permissions;

import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class PermissionManager {
	private final FileConfiguration config;

	public PermissionManager(FileConfiguration config) {
		this.config = config;
	}

	/** The user with the nodes listed under users.<name>.permissions, or with none. */
	public PermissionUser getUser(String name) {
		Object nodes = config.get("users." + name + ".permissions");
		return new PermissionUser(nodes instanceof List ? (List<?>) nodes : Collections.emptyList());
	}
}
