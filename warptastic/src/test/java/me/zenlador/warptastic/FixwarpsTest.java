/*
 * Checks each /fixwarps import. Each test writes the other plug-in's file, folder or database into
 * the data folder, runs the import from the console, and compares the messages and the saved
 * W_Warps rows. Steve's home is made first and clashes with each import's home, so the renaming
 * can be seen.
 */
package me.zenlador.warptastic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /fixwarps: its help and each import. */
class FixwarpsTest extends HostTest {
	/**
	 * The last five columns every imported row gets: privacy false, server false, popularity 0,
	 * plotgroup none and sign false.
	 */
	static final String DEFAULTS = " false false 0 none false";
	/**
	 * Sent when an imported name is already taken, here by Steve's home, just before the warp is
	 * saved as home(02).
	 */
	static final String TAKEN = "[Warptastic] Warp already exists, adding (02) to warpname.\n";

	@BeforeEach
	void home() {
		run("world world", "join Steve world 10 64 -3", "perm Steve warptastic.setwarp.public", "perm Steve warptastic.limit.5", "Steve /setwarp home");
	}

	@Test
	void helpNamesEachImport() {
		run("/fixwarps");
		String help = said("console");
		for (String flag : new String[] { "-cmdbook", "-essentials", "-mywarp", "-xwarp", "-update" }) {
			assertTrue(help.contains("/fixwarps " + flag + " | import data from"), flag);
		}
	}

	@Test
	void cmdbookImportsWarpsCsv() throws Exception {
		// The fields are name, world, owner, x, y, z and two angles. The row shows the seventh
		// field (90) in column f and the eighth in p, the space dropped from "my home", and the
		// owner lower-cased.
		Files.writeString(data("warps.csv").toPath(), "\"my home\",\"world\",\"Admin\",10.5,64,-3,90,0\n\"home\",\"world\",\"Bob\",1,2,3,0,0\n");
		run("/fixwarps -cmdbook");
		assertEquals("[Warptastic] Warp myhome saved for admin\n" + TAKEN + "[Warptastic] Warp home(02) saved for bob\n"
				+ "2 warp records succesfully updated from CommandBook(YML) to Warptastic(SQLite)", said("console"));
		assertEquals("myhome world admin 10.5 64.0 -3.0 0.0 90.0" + DEFAULTS, row("myhome"));
		assertEquals("home(02) world bob 1.0 2.0 3.0 0.0 0.0" + DEFAULTS, row("home(02)"));
	}

	@Test
	void updateImportsStorageConfig() throws Exception {
		// WarpList gives the names, and the entry Spawn is read from the lower-case spawn section.
		// Each location holds world, x, y, z, then the angle stored in f (180) and the one stored
		// in p (10).
		Files.writeString(data("StorageConfig.yml").toPath(),
				"WarpList:\n- Spawn\n- home\nspawn:\n  location: world,1.5,70,-20,180,10\n  owner: Ann\nhome:\n  location: world,1,2,3,0,0\n  owner: Bob\n");
		run("/fixwarps -update");
		assertEquals("[Warptastic] Warp Spawn saved for ann\n" + TAKEN + "[Warptastic] Warp home(02) saved for bob\n"
				+ "2 warp records succesfully updated from Warptastic0.2(YML) to Warptastic0.3(SQLite)", said("console"));
		// The name keeps the case it has in WarpList, while the owner is lower-cased.
		assertEquals("Spawn world ann 1.5 70.0 -20.0 10.0 180.0" + DEFAULTS, row("Spawn"));
	}

	@Test
	void essentialsImportsTheWarpsFolder() throws Exception {
		Files.createDirectory(data("warps").toPath());
		Files.writeString(data("warps/fort.yml").toPath(), "name: old fort\nworld: world\nx: 1.5\ny: 2\nz: 3\nyaw: 45.5\npitch: 5\n");
		Files.writeString(data("warps/home.yml").toPath(), "name: home\nworld: world\nx: 1\ny: 2\nz: 3\nyaw: 0\npitch: 0\n");
		run("/fixwarps -essentials");
		// The files in the folder come in no set order, so the messages are checked with contains
		// and endsWith rather than equals.
		String said = said("console");
		assertTrue(said.contains("[Warptastic] Warp oldfort saved for None"));
		assertTrue(said.contains(TAKEN + "[Warptastic] Warp home(02) saved for None"));
		assertTrue(said.endsWith("2 warp records succesfully updated from Essentials(YML) to Warptastic(SQLite)"));
		// Essentials warps have no owner and are saved under None; pitch 5 goes to p and yaw 45.5
		// to f.
		assertEquals("oldfort world None 1.5 2.0 3.0 5.0 45.5" + DEFAULTS, row("oldfort"));
	}

	@Test
	void mywarpAndXwarpImportTheirDatabases() throws Exception {
		String columns = " (name TEXT, creator TEXT, world TEXT, x DOUBLE, y DOUBLE, z DOUBLE, yaw DOUBLE, pitch DOUBLE)";
		database("mywarps.db", "CREATE TABLE warpTable" + columns, "INSERT INTO warpTable VALUES ('my spot', 'Bob', 'world', 1.5, 70.7, -2, 90.9, 10)",
				"INSERT INTO warpTable VALUES ('shop', 'Ann', 'world', 5, 60, 5, 0, 0)");
		database("xwarps.db", "CREATE TABLE warps" + columns, "INSERT INTO warps VALUES ('far', 'Cy', 'world', 7, 8, 9, 1, 2)");
		run("/fixwarps -mywarp", "/fixwarps -xwarp");
		// These two imports name no owner in their messages.
		assertEquals("[Warptastic] Warp myspot saved\n[Warptastic] Warp shop saved\n"
				+ "2 warp records succesfully imported from MyWarps(SQLite) to Warptastic(SQLite)\n[Warptastic] Warp far saved\n"
				+ "1 warp records succesfully imported from xWarp(SQLite) to Warptastic(SQLite)", said("console"));
		// The creator keeps its case here. y 70.7 and yaw 90.9 come back as 70.0 and 90.0, while x
		// keeps 1.5, and pitch 10 goes to p.
		assertEquals("myspot world Bob 1.5 70.0 -2.0 10.0 90.0" + DEFAULTS, row("myspot"));
		assertEquals("far world Cy 7.0 8.0 9.0 2.0 1.0" + DEFAULTS, row("far"));
	}
}
