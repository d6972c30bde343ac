package me.zenlador.warptastic;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*
 * The one connection to Warps.db in the plugin data folder, shared by the main class and every
 * command, and the W_Warps table that it holds.
 */
public class DBConnection {
	private static final DBConnection instance = new DBConnection();
	private warptastic plugin;
	private Connection connection;

	public static DBConnection getInstance() {
		return instance;
	}

	public void setPlugin(warptastic plugin) {
		this.plugin = plugin;
	}

	public void setConnection() throws Exception {
		Class.forName("org.sqlite.JDBC");
		connection = DriverManager.getConnection("jdbc:sqlite:" + plugin.getDataFolder() + File.separator + "Warps.db");
	}

	public Connection getConnection() {
		return connection;
	}

	public void closeConnection() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			plugin.log.info("[Warptastic] Error: " + e);
		}
	}

	// Column order is the order every insert binds: id (bound as NULL, so SQLite numbers it), then parameters 2 to 14
	public void createTable() throws SQLException {
		Statement stmt = connection.createStatement();
		stmt.executeUpdate("CREATE TABLE IF NOT EXISTS W_Warps (id INTEGER PRIMARY KEY, warpname TEXT, world TEXT, owner TEXT, "
				+ "x DOUBLE, y DOUBLE, z DOUBLE, p DOUBLE, f DOUBLE, privacy TEXT, server TEXT, popularity INTEGER, plotgroup TEXT, sign TEXT)");
		stmt.close();
	}

	// A table made by the 13-column version has no sign column: its warps become ordinary ones
	public void updateTable() throws SQLException {
		Statement stmt = connection.createStatement();
		ResultSet columns = stmt.executeQuery("PRAGMA table_info(W_Warps)");
		boolean hasSign = false;
		while (columns.next()) {
			hasSign = hasSign || columns.getString("name").equalsIgnoreCase("sign");
		}
		columns.close();
		if (!hasSign) {
			stmt.executeUpdate("ALTER TABLE W_Warps ADD COLUMN sign TEXT DEFAULT 'false'");
		}
		stmt.close();
	}
}
