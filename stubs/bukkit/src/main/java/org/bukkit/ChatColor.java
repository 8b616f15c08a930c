// Stand-in for the Bukkit API (no registry reached here serves it): the game's colour and format codes.
package org.bukkit;

public enum ChatColor {
	GOLD('6'), GREEN('a'), RED('c'), BOLD('l');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
