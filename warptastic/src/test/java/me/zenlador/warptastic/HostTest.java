package me.zenlador.warptastic;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleHost;

/** Loads the plug-in from target/classes into the console host, in a new server folder for each test. */
abstract class HostTest {
	@TempDir
	File folder;
	ConsoleHost host;
	warptastic plugin;

	@BeforeEach
	void start() throws Exception {
		host = new ConsoleHost(folder);
		plugin = (warptastic) host.load(new File("target/classes"));
	}

	@AfterEach
	void stop() {
		host.stop();
	}

	/** Stops the server and starts it again on the same folder: no world is loaded, nobody is online. */
	void restart() throws Exception {
		stop();
		start();
	}

	/** Types these lines at the host's console. */
	void run(String... lines) {
		for (String line : lines) {
			host.line(line);
		}
	}

	/** What the player (or "console") has been sent since the last call, without colours, one line each. */
	String said(String name) {
		List<String> messages = name.equals("console") ? host.console.getMessages() : host.player(name).getMessages();
		String text = String.join("\n", messages).replaceAll("\u00a7.", "");
		messages.clear();
		return text;
	}

	Player player(String name) {
		return host.player(name);
	}

	File data(String name) {
		return new File(plugin.getDataFolder(), name);
	}

	/** The warp's row of W_Warps, its columns joined by spaces, or null. */
	String row(String warpname) throws SQLException {
		PreparedStatement stmt = DBConnection.getInstance().getConnection().prepareStatement("SELECT * FROM W_Warps WHERE warpname=?");
		stmt.setString(1, warpname);
		ResultSet rs = stmt.executeQuery();
		if (!rs.next()) {
			return null;
		}
		StringBuilder row = new StringBuilder(rs.getString(2));
		for (int i = 3; i <= rs.getMetaData().getColumnCount(); i++) {
			row.append(" ").append(rs.getString(i));
		}
		rs.close();
		return row.toString();
	}

	/** SQLite refuses VACUUM while a query on the plug-in's connection is left open. */
	void assertNoQueryOpen() throws SQLException {
		try (Statement stmt = DBConnection.getInstance().getConnection().createStatement()) {
			stmt.executeUpdate("VACUUM");
		}
	}

	/** Runs these statements on a new SQLite database of that name in the data folder. */
	void database(String name, String... statements) throws SQLException {
		try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + data(name)); Statement stmt = con.createStatement()) {
			for (String sql : statements) {
				stmt.executeUpdate(sql);
			}
		}
	}
}
