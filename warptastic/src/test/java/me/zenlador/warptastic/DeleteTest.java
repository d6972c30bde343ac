/*
 * Checks who may remove warps: /delwarp removes one warp and /clearwarps removes all of an owner's
 * warps. Each test starts from three warps Steve owns and checks both the chat replies and the
 * W_Warps rows.
 */
package me.zenlador.warptastic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /delwarp and /clearwarps. */
class DeleteTest extends HostTest {

	@BeforeEach
	void warps() {
		// JUnit runs HostTest.start before this, so the plug-in is already loaded when these lines
		// are typed; Alex gets no permissions at all.
		run("world world", "join Steve world 10 64 -3", "perm Steve warptastic.setwarp.public", "perm Steve warptastic.limit.5", "join Alex world 0 70 0",
				"Steve /setwarp home", "Steve /setwarp shop", "Steve /setwarp mine");
		// Drops Steve's three save messages so each test sees only its own replies.
		said("Steve");
	}

	@Test
	void delwarpByTheOwnerOrWithPermission() throws Exception {
		// Alex owns neither warp: Steve's home is refused, and the unknown name is reported as
		// missing.
		run("Alex /delwarp home", "Alex /delwarp nowhere");
		assertEquals("[Warptastic] No Permission\n[Warptastic] Warp does not exist", said("Alex"));
		assertNotNull(row("home"));

		run("Steve /delwarp home");
		assertEquals("[Warptastic] Warp Deleted.", said("Steve"));
		assertNull(row("home"));

		// warptastic.setwarp.other lets Alex delete Steve's shop, while the console deletes mine
		// without being given any permission.
		run("perm Alex warptastic.setwarp.other", "Alex /delwarp shop", "/delwarp mine");
		assertEquals("[Warptastic] Warp Deleted.", said("Alex"));
		assertEquals("[Warptastic] Warp Deleted.", said("console"));
		assertNull(row("shop"));
		assertNull(row("mine"));
	}

	@Test
	void clearwarpsRemovesEveryWarpOfAnOwner() throws Exception {
		run("Alex /clearwarps steve", "/clearwarps");
		assertEquals("[Warptastic] No Permission", said("Alex"));
		assertEquals("[Warptastic] /clearwarps <playername>", said("console"));

		// Owners are stored in lower case, so the owner is named as steve; the second call finds
		// nothing left.
		run("Steve /clearwarps steve", "Steve /clearwarps steve");
		assertEquals("[Warptastic] Warps for steve cleared.\n[Warptastic] Player steve has no warps", said("Steve"));
		assertNull(row("home"));
		assertNull(row("mine"));

		// The console may clear any owner's warps.
		run("perm Alex warptastic.setwarp.public", "perm Alex warptastic.limit.5", "Alex /setwarp den", "/clearwarps alex");
		assertEquals("[Warptastic] Warps for alex cleared.", said("console"));
		assertNull(row("den"));
	}
}
