// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	private boolean copyDefaults;

	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	public boolean copyDefaults() {
		return copyDefaults;
	}

	/** The header is a comment, which this stand-in neither reads nor writes. */
	public FileConfigurationOptions copyHeader(boolean value) {
		return this;
	}
}
