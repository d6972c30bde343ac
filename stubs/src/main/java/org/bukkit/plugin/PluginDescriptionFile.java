// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** The plug-in's plugin.yml: its name, version, main class and declared commands. */
public class PluginDescriptionFile {
	private final Map<String, Object> map;

	public PluginDescriptionFile(InputStream stream) {
		map = new Yaml().load(stream);
	}

	public String getName() {
		return String.valueOf(map.get("name"));
	}

	public String getVersion() {
		return String.valueOf(map.get("version"));
	}

	public String getMain() {
		return String.valueOf(map.get("main"));
	}

	public List<String> getCommands() {
		Object commands = map.get("commands");
		return commands instanceof Map ? new ArrayList<String>(((Map<String, ?>) commands).keySet()) : new ArrayList<String>();
	}
}
