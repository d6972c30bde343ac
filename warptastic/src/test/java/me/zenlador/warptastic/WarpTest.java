/*
 * Checks /warp against Steve's public home at 10 64 -3, with Alex starting at 0 70 0. It covers
 * the timed effect, refusals, a warp whose popularity cannot be saved, and warping another player.
 * Times are ticks passed with wait, and popularity is read from the row as the number before none.
 */
package me.zenlador.warptastic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /warp NAME and /warp PLAYER NAME. */
class WarpTest extends HostTest {

	@BeforeEach
	void home() {
		run("world world", "join Steve world 10 64 -3", "perm Steve warptastic.setwarp.public", "perm Steve warptastic.limit.5", "Steve /setwarp home",
				"join Alex world 0 70 0");
		said("Steve");
	}

	@Test
	void warpTeleportsAfterTheEffectAndRestoresFlight() throws Exception {
		Player alex = player("Alex");
		run("Alex /warp home");
		// Straight after the command Alex is confused and flying but not yet moved, and popularity
		// has already gone to 1.
		assertTrue(alex.hasPotionEffect(PotionEffectType.CONFUSION));
		assertTrue(alex.isFlying());
		assertEquals(70.0, alex.getLocation().getY());
		assertTrue(row("home").contains(" 1 none "));

		// By 15 ticks Alex stands at home's height but has no message yet.
		run("wait 15");
		assertEquals(64.0, alex.getLocation().getY());
		assertEquals("", said("Alex"));

		// At 60 ticks in all, the message arrives and both the effect and flight are taken away.
		run("wait 45");
		assertEquals("You have been warped to: home", said("Alex"));
		assertFalse(alex.hasPotionEffect(PotionEffectType.CONFUSION));
		assertFalse(alex.isFlying());
		assertFalse(alex.getAllowFlight());

		// A player who could fly before keeps that right after the warp, but is not left flying.
		run("fly Alex", "Alex /warp home", "wait 60");
		assertTrue(alex.getAllowFlight());
		assertFalse(alex.isFlying());
		assertTrue(row("home").contains(" 2 none "));
		assertNoQueryOpen();
	}

	@Test
	void warpIsRefused() throws Exception {
		run("Alex /warp nowhere");
		assertEquals("[Warptastic] Warp does not exist", said("Alex"));

		run("perm Steve warptastic.setwarp.private", "perm Steve warptastic.makesign", "Steve /setwarp -p secret", "Steve /setwarp -sign gate",
				"Alex /warp secret", "Alex /warp gate");
		assertEquals("[Warptastic] secret is a private warp\n[Warptastic] gate is a Sign Only warp", said("Alex"));

		run("/warp home");
		assertEquals("This Command can only be run by a player.", said("console"));

		// Bob's den is in the nether, which is not loaded again after the restart.
		run("world nether", "join Bob nether 0 80 0", "perm Bob warptastic.setwarp.public", "perm Bob warptastic.limit.5", "Bob /setwarp den");
		restart();
		run("world world", "join Alex world 0 70 0", "Alex /warp den", "wait 60");
		assertEquals("[Warptastic] World 'nether' is currently unavailable", said("Alex"));
		assertEquals(70.0, player("Alex").getLocation().getY());
		// The console's refused /warp home left home's popularity at 0.
		assertTrue(row("home").contains(" 0 none "));
		assertNoQueryOpen();
	}

	@Test
	void warpGoesOnWhenItsPopularityCannotBeSaved() throws Exception {
		// A second connection holds a write lock on Warps.db until this block closes it, so saving
		// the popularity fails.
		try (Connection other = DriverManager.getConnection("jdbc:sqlite:" + data("Warps.db")); Statement lock = other.createStatement()) {
			lock.execute("BEGIN IMMEDIATE");
			run("Alex /warp home", "wait 60");
		}
		assertEquals("You have been warped to: home", said("Alex"));
		// The warp still happens, and popularity stays 0.
		assertTrue(row("home").contains(" 0 none "));
	}

	@Test
	void warpOtherPlayerNeedsPermission() throws Exception {
		run("Alex /warp Steve home");
		assertEquals("[Warptastic] No Permission", said("Alex"));

		// An offline target is reported by name.
		run("perm Alex warptastic.warp.other", "Alex /warp Bob home");
		assertEquals("Bob is not online", said("Alex"));

		run("Steve /warp Alex home", "wait 60");
		assertEquals("[Warptastic] No Permission", said("Steve"));
		// Ste finds the online Steve by prefix, and both players are told.
		run("Alex /warp Ste home", "wait 60");
		assertEquals("Steve has been warped to: home", said("Alex"));
		assertEquals("Alex has warped you to home", said("Steve"));
		assertTrue(row("home").contains(" 1 none "));
		assertNoQueryOpen();
	}
}
