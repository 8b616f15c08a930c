// Stand-in for the Bukkit API (no registry reached here serves it): a plug-in has just been enabled.
package org.bukkit.event.server;

import org.bukkit.event.Event;

public class PluginEnableEvent extends Event {
}
