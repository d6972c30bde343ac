/*
 * Checks the plug-in as a whole: what enabling writes and registers, and that stopping closes the
 * shared connection. It also covers the help each sender gets, reloading the config, the upgrade
 * of a table without the sign column, and the player-name lookup.
 */
package me.zenlador.warptastic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.Test;

/** Enable and disable, the help, reload, the table's upgrade and player-name lookup. */
class PluginTest extends HostTest {

	@Test
	void enableWritesDefaultsMakesTheTableAndRegistersLimitNodes() throws Exception {
		// Reads the config.yml that enabling wrote, so these values are its defaults.
		YamlConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
		assertEquals("[Warp]", config.getString("WarpSignTitle"));
		assertEquals(3, config.getInt("WarpEffect.WarpEffectDuration"));
		assertTrue(data("WarpSigns.yml").exists());
		// The table exists and starts empty.
		assertFalse(DBConnection.getInstance().getConnection().createStatement().executeQuery("SELECT * FROM W_Warps").next());
		// Every limit node listed in the config is registered as a permission that nobody has by
		// default.
		for (int node : config.getIntegerList("MaxWarps.LimitNodes")) {
			assertEquals(PermissionDefault.FALSE, host.server.getPluginManager().getPermission("warptastic.limit." + node).getDefault());
		}
		assertEquals(3, plugin.nodes.size());

		// Stopping the host closes the connection held by the DBConnection singleton.
		host.stop();
		assertTrue(DBConnection.getInstance().getConnection().isClosed());
	}

	@Test
	void helpShowsTheLinesThePlayerMayUse() {
		// The help goes to a player who types /warp with no name.
		run("world world", "join Steve world 0 64 0", "perm Steve warptastic.warp", "Steve /warp");
		String help = said("Steve");
		assertTrue(help.contains("/warp <warp> - Warp to a location"));
		assertTrue(help.contains("/delwarp <warp> - Delete one of your warps"));
		// Lines for permissions Steve lacks are left out.
		assertFalse(help.contains("/warp <player> <warp>"));
		assertFalse(help.contains("/clearwarps"));

		run("/warp");
		String console = said("console");
		// The console gets the admin lines, and its /delwarp line reads differently from a
		// player's.
		assertTrue(console.startsWith("[ Warptastic 0.3 ]"));
		assertTrue(console.contains("/clearwarps <player> - Clear all of a player's warps"));
		assertTrue(console.contains("/delwarp <warp> - Delete a warp"));
	}

	@Test
	void reloadReadsTheConfigFromDisk() throws Exception {
		File file = data("config.yml");
		// Edits the value as it stands on disk, in single quotes, so the plug-in can only see [Go]
		// after a reload.
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("'[Warp]'", "'[Go]'"));
		run("/warp reload");
		assertEquals("[Warptastic] Config and Storage Reloaded", said("console"));
		assertEquals("[Go]", plugin.getConfig().getString("WarpSignTitle"));
	}

	@Test
	void enableAddsTheSignColumnToAThirteenColumnTable() throws Exception {
		// The host is stopped first so the database file can be deleted and rebuilt with 13
		// columns.
		host.stop();
		assertTrue(data("Warps.db").delete());
		database("Warps.db", "CREATE TABLE W_Warps (id INTEGER PRIMARY KEY, warpname TEXT, world TEXT, owner TEXT, x DOUBLE, y DOUBLE, z DOUBLE, "
				+ "p DOUBLE, f DOUBLE, privacy TEXT, server TEXT, popularity INTEGER, plotgroup TEXT)",
				"INSERT INTO W_Warps VALUES (NULL, 'old', 'world', 'steve', 1, 2, 3, 10, 90, 'false', 'false', 4, 'none')");
		// Enabling again adds the sign column, and the old row reads false in it.
		start();
		assertEquals("old world steve 1.0 2.0 3.0 10.0 90.0 false false 4 none false", row("old"));

		// wait 60 lets the warp finish before the position is checked.
		run("world world", "join Steve world 0 64 0", "Steve /warps 1", "Steve /warp old", "wait 60");
		assertEquals("[Public Warps]\n1. old  [steve]\n--------------------\nYou have been warped to: old", said("Steve"));
		assertEquals(3.0, player("Steve").getLocation().getZ());
		// Yaw comes from column f (90) and pitch from p (10).
		assertEquals(90f, player("Steve").getLocation().getYaw());
		assertEquals(10f, player("Steve").getLocation().getPitch());

		// After a restart the row shows popularity 5: the warp added one to the 4 it had.
		restart();
		assertEquals("old world steve 1.0 2.0 3.0 10.0 90.0 false false 5 none false", row("old"));
	}

	@Test
	void myGetPlayerNameMatchesOnlinePlayers() {
		run("world world", "join Steve world 0 64 0");
		assertEquals("Steve", plugin.myGetPlayerName("Steve"));
		// A prefix finds the online player, and an unknown name comes back as given.
		assertEquals("Steve", plugin.myGetPlayerName("ste"));
		assertEquals("Bob", plugin.myGetPlayerName("Bob"));
		// The server's own exact lookup does not find ste, so the prefix match is the plug-in's.
		assertNull(host.server.getPlayerExact("ste"));
	}
}
