/*
 * Bukkit plugin entry point: on enable it clears the shared pending action, creates the listener
 * and registers it for events, then announces itself in chat; on disable it clears the pending
 * action again.
 */
package fr.quarovan.XP2000;

import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class XP2000 extends JavaPlugin {
    PluginManager pm;
    XP2000Listener listener;

    public void onDisable() {
        XP2000Listener.pendingAction = 0;
        System.out.println("[XP2000] Plug-in successfully unloaded!");
    }

    public void onEnable() {
        XP2000Listener.pendingAction = 0;
        listener = new XP2000Listener(this);
        pm = getServer().getPluginManager();
        pm.registerEvents(listener, this);
        getServer().broadcastMessage(ChatColor.GOLD + "[XP2000] Enabled");
        System.out.println("[XP2000] Plug-in successfully loaded!");
    }
}
