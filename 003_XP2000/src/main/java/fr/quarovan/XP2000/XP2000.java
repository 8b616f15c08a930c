/*
 * Plugin entry point: on enable it creates one XP2000PlayerListener and registers it with the
 * server's plugin manager so its event handlers run, and enable and disable each print a status
 * line to standard output.
 */
package fr.quarovan.XP2000;

import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;

public class XP2000 extends JavaPlugin implements Listener {
	XP2000PlayerListener listener;
	public static PermissionManager pManager;

	@Override
	public void onDisable() {
		System.out.println("[XP2000] Unloaded Successfully");
	}

	@Override
	public void onEnable() {
		listener = new XP2000PlayerListener();
		System.out.println("[XP2000] Loaded Successfully");
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(listener, this);
	}
}
