// Stand-in for the Bukkit API (no registry reached here serves it): the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private Server server;
	private String name;
	private File configFile;
	private FileConfiguration config;

	/** Called by the server that loads the plug-in, before onEnable, as Bukkit's plug-in loader does. */
	public final void initialize(Server server, String name) {
		this.server = server;
		this.name = name;
		this.configFile = new File(server.getFolder(), "plugins/" + name + "/config.yml");
	}

	public Server getServer() {
		return server;
	}

	public String getName() {
		return name;
	}

	/** plugins/<name>/config.yml under the server's folder, read on the first call. */
	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration();
			try {
				config.load(configFile);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
