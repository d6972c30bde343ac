// Stand-in for the Bukkit server, not the server: a console host that loads one plug-in jar the
// way a server does and lets a person type as a player or the console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleHost {
	public final Server server = new Server();
	public final ConsoleCommandSender console = new ConsoleCommandSender();
	public JavaPlugin plugin;
	private final File folder;
	private final Map<String, Block> blocks = new HashMap<String, Block>();

	/** A host whose server folder (holding plugins/) is the given one. */
	public ConsoleHost(File folder) {
		this.folder = folder;
		Bukkit.setServer(server);
	}

	/** Reads plugin.yml from the jar (or classes folder), creates the main class and enables it. */
	public JavaPlugin load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if (yml == null) {
			throw new IOException(jar + " holds no plugin.yml");
		}
		PluginDescriptionFile description;
		try (InputStream stream = yml.openStream()) {
			description = new PluginDescriptionFile(stream);
		}
		plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(server, description, loader, new File(folder, "plugins"));
		plugin.onEnable();
		return plugin;
	}

	public Player player(String name) {
		Player player = server.getPlayerExact(name);
		if (player == null) {
			throw new IllegalArgumentException("No player " + name + " online");
		}
		return player;
	}

	/** Runs one console line; false once the line is "stop". */
	public boolean line(String line) {
		String[] w = line.trim().split("\\s+");
		if (line.trim().startsWith("/")) {
			command(console, line.trim().substring(1));
		} else if (w.length >= 2 && w[1].startsWith("/")) {
			command(player(w[0]), line.trim().substring(w[0].length()).trim().substring(1));
		} else if (w[0].equals("world") && w.length == 2) {
			server.loadWorld(w[1]);
			System.out.println("World " + w[1] + " loaded");
		} else if (w[0].equals("join") && w.length == 6) {
			World world = server.getWorld(w[2]);
			if (world == null) {
				System.out.println("World " + w[2] + " is not loaded");
			} else {
				server.addPlayer(new Player(w[1], new Location(world, Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]), 0, 0)));
				System.out.println(w[1] + " joined " + w[2]);
			}
		} else if (w[0].equals("perm") && w.length == 3) {
			player(w[1]).addPermission(w[2]);
		} else if (w[0].equals("fly") && w.length == 2) {
			player(w[1]).setAllowFlight(true);
		} else if (w[0].equals("sign") && w.length >= 5) {
			String[] parts = line.trim().split("\\s+", 6);
			sign(player(w[1]), block(w), ((parts.length == 6 ? parts[5] : "") + "|||").split("\\|", -1));
		} else if (w[0].equals("click") && w.length == 6) {
			click(player(w[1]), w[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block(w));
		} else if (w[0].equals("wait") && w.length == 2) {
			server.getScheduler().advance(Long.parseLong(w[1]));
		} else if (w[0].equals("where") && w.length == 2) {
			Player p = player(w[1]);
			Location l = p.getLocation();
			System.out.println(p.getName() + " is in " + l.getWorld().getName() + " at " + l.getX() + " " + l.getY() + " " + l.getZ()
					+ (p.isFlying() ? ", flying" : "") + (p.getAllowFlight() ? ", may fly" : ""));
		} else if (w[0].equals("stop")) {
			stop();
			return false;
		} else if (!w[0].isEmpty()) {
			System.out.println("Unknown line: " + line);
		}
		return true;
	}

	private void command(CommandSender sender, String command) {
		if (!Bukkit.dispatchCommand(sender, command)) {
			System.out.println("Unknown command: " + command);
		}
	}

	/** The place given by words 2 to 4 of a sign or click line ("sign Steve 10 64 -3 ..."), in the player's world. */
	private Location block(String[] w) {
		World world = player(w[1]).getWorld();
		int i = w[0].equals("sign") ? 2 : 3;
		return new Location(world, Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]), 0, 0);
	}

	private static String key(Location l) {
		return l.getWorld().getName() + " " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ();
	}

	/** The player writes these four lines on a sign at that place: the sign takes them as the plug-in leaves them. */
	public SignChangeEvent sign(Player player, Location location, String[] lines) {
		Block block = new Block(Material.SIGN_POST, location);
		SignChangeEvent event = new SignChangeEvent(block, player, new String[] { lines[0], lines[1], lines[2], lines[3] });
		server.getPluginManager().callEvent(event);
		block.setState(new Sign(event.getLines()));
		blocks.put(key(location), block);
		return event;
	}

	/** The player clicks the block at that place (the air where there is none); a left click not cancelled breaks it. */
	public PlayerInteractEvent click(Player player, Action action, Location location) {
		PlayerInteractEvent event = new PlayerInteractEvent(player, action, blocks.get(key(location)));
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			System.out.println("Click cancelled");
		} else if (action == Action.LEFT_CLICK_BLOCK && event.hasBlock()) {
			blocks.remove(key(location));
			System.out.println("Block broken");
		}
		return event;
	}

	public void stop() {
		plugin.onDisable();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: java -jar bukkit-standin-host.jar PLUGIN.jar");
			System.exit(2);
		}
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		ConsoleHost host = new ConsoleHost(new File("."));
		host.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		boolean running = true;
		while (running && (line = in.readLine()) != null) {
			try {
				running = host.line(line);
			} catch (RuntimeException e) {
				System.out.println("Error: " + e);
			}
		}
		if (running) {
			host.stop();
		}
	}
}
