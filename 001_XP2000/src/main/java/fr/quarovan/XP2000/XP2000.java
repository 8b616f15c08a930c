/*
 * Runs the plugin's enable and disable steps and answers its permission checks. Enabling clears
 * the shared pending-action state, creates the command listener and registers it. Disabling clears
 * that state and unlinks the permission manager. can() returns false until the listener links
 * PermissionsEx, and otherwise checks the PermissionUser that the listener stores in user before
 * each command.
 */
package fr.quarovan.XP2000;

import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.PermissionUser;

public class XP2000 extends JavaPlugin
{
    /**
     * Stays null until the listener's onPluginEnable links PermissionsEx; can() refuses every
     * permission while it is null.
     */
    PermissionManager pex;
    PluginManager pm;
    XP2000Listener listener;
    /**
     * Replaced on every command the listener sees, so can() always checks whoever typed the latest
     * command.
     */
    PermissionUser user;

    public void onDisable()
    {
        XP2000Listener.pendingAction = 0;
        pex = null;
        System.out.println("[XP2000] Plug-in successfully unloaded!");
    }

    /**
     * Activation du Plugin
     */
    public void onEnable()
    {
        XP2000Listener.pendingAction = 0;
        listener = new XP2000Listener(this);
        pm = this.getServer().getPluginManager();
        pm.registerEvents(this.listener, this);
        getServer().broadcastMessage(ChatColor.GOLD + "[XP2000] Enabled");
        System.out.println("[XP2000] Plug-in successfully loaded!");
    }

    /**
     * Assise des droits
     */
    public boolean can(String perm)
    {
        if(pex != null)
        {
            if(user.has(perm))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
}
