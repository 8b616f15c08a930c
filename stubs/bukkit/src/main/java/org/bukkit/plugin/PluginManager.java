// Stand-in for the Bukkit API (no registry reached here serves it): the enabled plug-ins and their event handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map.Entry;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<JavaPlugin> enabled = new ArrayList<>();
	private final List<Entry<Listener, Method>> handlers = new ArrayList<>();

	/** Registers each @EventHandler method of the listener, kept in the order of their priorities. */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new SimpleEntry<>(listener, method));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
	}

	public boolean isPluginEnabled(String name) {
		return enabled.stream().anyMatch(plugin -> plugin.getName().equals(name));
	}

	/** Calls each handler whose parameter takes the event; a handler that fails is reported and the others still run. */
	public void callEvent(Event event) {
		for (Entry<Listener, Method> handler : handlers) {
			if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.getValue().invoke(handler.getKey(), event);
				} catch (InvocationTargetException | IllegalAccessException e) {
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					System.err.println("Could not pass " + event.getClass().getSimpleName() + " to "
							+ handler.getKey().getClass().getName() + ": " + cause);
				}
			}
		}
	}

	/** The server's part: marks the plug-in enabled, calls its onEnable, then tells every listener. */
	public void enablePlugin(JavaPlugin plugin) {
		enabled.add(plugin);
		plugin.onEnable();
		callEvent(new PluginEnableEvent());
	}

	/** The server's part at its stop: calls each plug-in's onDisable. */
	public void disablePlugins() {
		for (JavaPlugin plugin : enabled) {
			plugin.onDisable();
		}
		enabled.clear();
	}
}
