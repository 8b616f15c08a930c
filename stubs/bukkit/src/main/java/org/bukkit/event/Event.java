// Stand-in for the Bukkit API (no registry reached here serves it): what the server hands to event handlers.
package org.bukkit.event;

public abstract class Event {
}
