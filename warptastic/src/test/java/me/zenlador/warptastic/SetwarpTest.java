/*
 * Checks /setwarp: the permission each form needs, the single namespace of warp names, and limit
 * nodes. It also covers the flags -p, -s and -sign, which make a private, server or sign-only warp
 * and turn it back when the owner uses them a second time. Rows are read back by name to check the
 * owner, privacy, server and sign columns.
 */
package me.zenlador.warptastic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /setwarp in each of its forms. */
class SetwarpTest extends HostTest {

	@BeforeEach
	void players() {
		// Both players have a limit of five but no permission yet to set any warp.
		run("world world", "join Steve world 10 64 -3", "perm Steve warptastic.limit.5", "join Alex world 0 70 0", "perm Alex warptastic.limit.5");
	}

	@Test
	void setwarpNeedsPermissionAndAFreeName() throws Exception {
		// The console has no position to save.
		run("/setwarp home", "Steve /setwarp home");
		assertEquals("This Command can only be run by a player.", said("console"));
		assertEquals("[Warptastic] No Permission", said("Steve"));
		assertNull(row("home"));

		run("perm Steve warptastic.setwarp.public", "Steve /setwarp home", "perm Alex warptastic.setwarp.public", "Alex /setwarp home");
		assertEquals("[Warptastic] Warp home saved", said("Steve"));
		// Names are unique across owners, so Alex cannot reuse home.
		assertEquals("[Warptastic] Warp already exists", said("Alex"));
		// The row takes Steve's position and his join angles of 0, with the owner lower-cased and
		// the defaults after.
		assertEquals("home world steve 10.0 64.0 -3.0 0.0 0.0 false false 0 none false", row("home"));
	}

	@Test
	void limitNodesStopAPlayerAtTheirLimit() throws Exception {
		// warptastic.admin and warptastic.limit.unlimited each lift the limit; each of the three
		// players tries six warps.
		run("join Admin world 0 64 0", "perm Admin warptastic.admin", "perm Alex warptastic.limit.unlimited");
		for (String name : new String[] { "Steve", "Alex", "Admin" }) {
			run("perm " + name + " warptastic.setwarp.public");
			for (int i = 1; i <= 6; i++) {
				run(name + " /setwarp " + name + i);
			}
		}
		assertNotNull(row("Steve5"));
		assertNull(row("Steve6"));
		// Steve's sixth warp is refused, and the limit line comes after his fifth save.
		assertTrue(said("Steve").endsWith("Warp Steve5 saved\n You have reached your warp limit of 5 warps"));
		assertNotNull(row("Alex6"));
		assertNotNull(row("Admin6"));

		// warptastic.limit.7 is not honoured here: Bob is told his limit is 0, and even his first
		// warp is refused.
		run("join Bob world 0 64 0", "perm Bob warptastic.setwarp.public", "perm Bob warptastic.limit.7", "Bob /setwarp Bob1");
		assertEquals(" You have reached your warp limit of 0 warps", said("Bob"));
		assertNoQueryOpen();
	}

	@Test
	void privateWarpsAndWarpsForOthers() throws Exception {
		run("Steve /setwarp -p secret", "perm Steve warptastic.setwarp.private", "Steve /setwarp -p secret");
		assertEquals("[Warptastic] No Permission\n[Warptastic] Private Warp secret saved", said("Steve"));
		// The row reads privacy true, then server false.
		assertTrue(row("secret").contains(" steve ") && row("secret").contains(" true false "));

		// Repeating -p on a private warp has two outcomes: Alex, who is not the owner, is told it
		// exists, while Steve, the owner, turns it public.
		run("perm Alex warptastic.setwarp.private", "Alex /setwarp -p secret", "Steve /setwarp -p secret");
		assertTrue(said("Alex").startsWith("[Warptastic] Warp secret already exists"));
		assertEquals("[Warptastic] Warp secret set to public", said("Steve"));
		assertTrue(row("secret").contains(" false false "));

		// Setting a warp for another player needs warptastic.setwarp.other. The owner is stored in
		// lower case, though the private-warp message repeats the name as typed.
		run("Steve /setwarp shop Alex", "perm Steve warptastic.setwarp.other", "Steve /setwarp shop Alex", "Steve /setwarp -p den Alex");
		assertEquals("[Warptastic] No Permission\n[Warptastic] Warp shop saved for alex\n[Warptastic] Private Warp den saved for Alex", said("Steve"));
		assertTrue(row("shop").contains(" alex ") && row("shop").contains(" false false "));
		assertTrue(row("den").contains(" alex ") && row("den").contains(" true false "));
	}

	@Test
	void serverAndSignWarpsAreMadeAndToggled() throws Exception {
		// -s needs warptastic.admin, and its saved message ends in a space.
		run("Steve /setwarp -s spawn", "perm Steve warptastic.admin", "Steve /setwarp -s spawn");
		assertEquals("[Warptastic] No Permission\n[Warptastic] Server Warp spawn saved ", said("Steve"));
		assertTrue(row("spawn").endsWith("false true 0 none false"));
		run("Steve /setwarp -s spawn");
		assertEquals("[Warptastic] Warp spawn set to User Warp", said("Steve"));
		assertTrue(row("spawn").endsWith("false false 0 none false"));

		// -sign needs warptastic.makesign and sets the last column.
		run("Alex /setwarp -sign gate", "perm Alex warptastic.makesign", "Alex /setwarp -sign gate");
		assertEquals("[Warptastic] No Permission\n[Warptastic] Sign Warp gate saved", said("Alex"));
		assertTrue(row("gate").endsWith(" none true"));
		run("Alex /setwarp -sign gate");
		assertEquals("[Warptastic] Warp gate set to User Warp", said("Alex"));
		assertTrue(row("gate").endsWith(" none false"));

		// A sign warp for another owner needs setwarp.other on top of makesign.
		run("Alex /setwarp -sign door Steve", "perm Alex warptastic.setwarp.other", "Alex /setwarp -sign door Steve");
		assertEquals("[Warptastic] No Permission\n[Warptastic] Sign Warp door saved for Steve", said("Alex"));
		assertTrue(row("door").startsWith("door world steve ") && row("door").endsWith(" none true"));
	}
}
