// Stand-in for a Bukkit server (no Bukkit server can be had here). It does the host's part and no more: it loads
// plug-in jars, enables them, and lets players act through console lines, which it reads from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final PrintStream console;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new LinkedHashMap<>();

	/** A server whose plug-ins keep their data under folder/plugins and whose console output goes to console. */
	public Server(File folder, PrintStream console) {
		this.folder = folder;
		this.console = console;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		File[] jars = new File[args.length];
		for (int i = 0; i < args.length; i++) {
			jars[i] = new File(args[i]);
		}
		server.load(jars);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && server.type(line)) {
		}
		server.stop();
	}

	public File getFolder() {
		return folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Returns nothing and sends to every player, unlike Bukkit's broadcastMessage, which returns
	 * the number of players reached.
	 */
	public void broadcastMessage(String message) {
		console.println(message);
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
	}

	/** Loads the plug-ins (jars or class folders) through one class loader and enables them in the order given. */
	@SuppressWarnings("resource")
	public void load(File... plugins) throws Exception {
		URL[] urls = new URL[plugins.length];
		for (int i = 0; i < plugins.length; i++) {
			urls[i] = plugins[i].toURI().toURL();
		}
		ClassLoader loader = new URLClassLoader(urls, Server.class.getClassLoader());
		for (URL url : urls) {
			Map<String, Object> description;
			try (URLClassLoader own = new URLClassLoader(new URL[] { url }, null);
					InputStream in = own.getResourceAsStream("plugin.yml")) {
				if (in == null) {
					throw new IllegalArgumentException("No plugin.yml in " + url);
				}
				description = new Yaml().load(in);
			}
			console.println("Enabling " + description.get("name") + " v" + description.get("version"));
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
			plugin.initialize(this, (String) description.get("name"));
			pluginManager.enablePlugin(plugin);
		}
	}

	/**
	 * Runs one console line, then fires PlayerLevelChangeEvent for each player whose level it changed and shows the
	 * level and inventory of each player that changed. Returns false on "stop".
	 */
	public boolean type(String line) {
		Map<Player, Integer> levels = new HashMap<>();
		Map<Player, String> states = new HashMap<>();
		for (Player player : players.values()) {
			levels.put(player, player.getLevel());
			states.put(player, state(player));
		}
		String[] words = line.trim().split("\\s+");
		try {
			if (line.trim().equals("stop")) {
				return false;
			} else if (line.matches("\\S+: .*")) {
				int colon = line.indexOf(": ");
				chat(player(line.substring(0, colon)), line.substring(colon + 2));
			} else if (words[0].equals("op") && words.length == 2) {
				player(words[1]).setOp(true);
				console.println("Made " + words[1] + " a server operator");
			} else if (words[0].equals("xp") && words.length == 3 && words[1].matches("-?\\d+L")) {
				player(words[2]).giveExpLevels(Integer.parseInt(words[1].substring(0, words[1].length() - 1)));
			} else if (words[0].equals("give") && (words.length == 3 || words.length == 4)) {
				Material material = Material.valueOf(words[2].toUpperCase());
				player(words[1]).getInventory().addItem(new ItemStack(material, words.length == 4 ? Integer.parseInt(words[3]) : 1));
			} else if (words[0].equals("kill") && words.length == 2) {
				player(words[1]).setHealth(0);
				console.println(words[1] + " died");
			} else {
				console.println("Unknown console line: " + line + " (try <player>: <text>, op, xp <n>L, give, kill or stop)");
			}
		} catch (IllegalArgumentException e) {
			console.println("Cannot read " + line + ": " + e.getMessage());
		}
		for (Player player : players.values()) {
			if (player.getLevel() != levels.getOrDefault(player, 0)) {
				pluginManager.callEvent(new PlayerLevelChangeEvent(player, player.getLevel()));
			}
			if (!state(player).equals(states.getOrDefault(player, "level 0, inventory []"))) {
				console.println(player.getName() + ": " + state(player));
			}
		}
		return true;
	}

	/** Calls each plug-in's onDisable. */
	public void stop() {
		pluginManager.disablePlugins();
		console.println("Server stopped");
	}

	private Player player(String name) {
		return players.computeIfAbsent(name, key -> {
			console.println(key + " joined the game");
			return new Player(key, console);
		});
	}

	private void chat(Player player, String text) {
		if (text.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
			pluginManager.callEvent(event);
			// Unlike a Bukkit server, which looks a command up among the registered commands, this
			// stub answers every uncancelled slash command as unknown.
			if (!event.isCancelled()) {
				player.sendMessage("Unknown command. Type \"/help\" for help.");
			}
		} else {
			broadcastMessage("<" + player.getName() + "> " + text);
		}
	}

	private static String state(Player player) {
		return "level " + player.getLevel() + ", inventory " + player.getInventory();
	}
}
