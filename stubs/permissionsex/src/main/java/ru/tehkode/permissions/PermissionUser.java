// Stand-in for the PermissionsEx plug-in (no registry reached here serves it): a player and the nodes granted to it.
package ru.tehkode.permissions;

import java.util.List;

public class PermissionUser {
	private final List<?> nodes;

	PermissionUser(List<?> nodes) {
		this.nodes = nodes;
	}

	/** True when the node is one of the user's nodes. */
	public boolean has(String node) {
		return nodes.contains(node);
	}
}
