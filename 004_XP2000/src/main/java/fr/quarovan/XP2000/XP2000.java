/*
 * Entry point of a server plugin: on enable it announces itself in gold to everyone online, then
 * builds one listener and registers it; on disable it only logs.
 */
package fr.quarovan.XP2000;

import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class XP2000
        extends JavaPlugin
{
    XP2000PlayerListener listener;

    public XP2000()
    {
    }

    public void onDisable() {
        System.out.println("[XP2000] Plug-in successfully unloaded!");
    }

    public void onEnable()
    {
        getServer().broadcastMessage(ChatColor.GOLD + "[XP2000] Enabled");

        // The listener keeps this plugin so it can read and save the plugin's configuration later.
        this.listener = new XP2000PlayerListener(this);

        System.out.println("[XP2000] Plug-in successfully loaded!");

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(this.listener, this);
    }
}
