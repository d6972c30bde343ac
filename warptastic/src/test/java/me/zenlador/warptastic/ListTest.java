/*
 * Checks the listing commands against three warps Steve makes first: id 1 home, id 2 secret
 * (private) and id 3 gate (sign only). Alex is a player who owns none. Each list line shows the
 * row id, the name, the owner in brackets, and marks for private or sign-only warps. Tests that
 * list end with assertNoQueryOpen to show every query was closed.
 */
package me.zenlador.warptastic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /warps in its forms, /warpinfo and /mywarps. */
class ListTest extends HostTest {

	@BeforeEach
	void warps() {
		run("world world", "join Steve world 10 64 -3", "perm Steve warptastic.setwarp.public", "perm Steve warptastic.setwarp.private",
				"perm Steve warptastic.makesign", "perm Steve warptastic.limit.5", "join Alex world 0 70 0",
				"Steve /setwarp home", "Steve /setwarp -p secret", "Steve /setwarp -sign gate");
		said("Steve");
	}

	@Test
	void warpsListsAPageWithItsMarks() throws Exception {
		run("Steve /warps 1", "Alex /warps 1");
		// Only the owner sees his private warp; because the number is the row id, Alex's list
		// skips 2.
		assertEquals("[Public Warps]\n1. home  [steve]\n2. secret  [steve] (Priv)\n3. gate  [steve] (Sign Only)\n--------------------", said("Steve"));
		assertEquals("[Public Warps]\n1. home  [steve]\n3. gate  [steve] (Sign Only)\n--------------------", said("Alex"));

		// A missing page, a page that is not a number, and no page at all each get their own
		// reply.
		run("Alex /warps 2", "Alex /warps x", "Alex /warps");
		assertEquals("[Warptastic] Page 2 does not exist\n[Warptastic] Invalid Page Number: x\n[Warptastic] Correct Usage: /warps <page#>", said("Alex"));

		run("join Admin world 0 64 0", "perm Admin warptastic.admin", "perm Admin warptastic.setwarp.public");
		// Admin has no limit node but has warptastic.admin. Ids 4 to 11 push w11 onto page 2.
		for (int i = 4; i <= 11; i++) {
			run("Admin /setwarp w" + i);
		}
		said("Admin");
		run("Admin /warps 2");
		assertEquals("[Public Warps]\n11. w11  [admin]\n--------------------", said("Admin"));
		assertNoQueryOpen();
	}

	@Test
	void warpsByPopularityServerOrOwner() throws Exception {
		// Popularity is given through the plug-in's updatePop, without anyone warping.
		plugin.updatePop("gate", 10L);
		plugin.updatePop("home", 9L);
		// Both -pop and another owner's name need a permission Alex lacks. The console needs none,
		// sees the private warp too, and gets the list ordered from high popularity to low.
		run("Alex /warps -pop 1", "Alex /warps steve 1", "/warps -pop 1");
		assertEquals("[Warptastic] No Permission\n[Warptastic] No Permission", said("Alex"));
		assertEquals("[Warps by popularity]\n3. gate  [steve] (10) (Sign Only)\n1. home  [steve] (9)\n2. secret  [steve] (0) (Priv)\n--------------------",
				said("console"));

		// -s shows only server warps, and the list of admin's warps has a single page.
		run("join Admin world 0 64 0", "perm Admin warptastic.admin", "Admin /setwarp -s spawn", "/warps -s 1", "/warps admin 1", "/warps admin 2");
		assertEquals("[Server Warps]\n4. spawn  [admin]\n--------------------\n[admin's Warps]\n4. spawn  [admin]\n--------------------\n"
				+ "[Warptastic] Page 2 does not exist", said("console"));

		// With warptastic.list.other and warptastic.list.pop, Alex gets both lists, still without
		// Steve's private warp.
		run("perm Alex warptastic.list.other", "Alex /warps steve 1", "perm Alex warptastic.list.pop", "Alex /warps -pop 1", "Alex /warps -s 2");
		assertEquals("[steve's Warps]\n1. home  [steve]\n3. gate  [steve] (Sign Only)\n--------------------\n[Warps by popularity]\n"
				+ "3. gate  [steve] (10) (Sign Only)\n1. home  [steve] (9)\n4. spawn  [admin] (0)\n--------------------\n[Warptastic] Page 2 does not exist", said("Alex"));
		assertNoQueryOpen();
	}

	@Test
	void warpinfoShowsTheDetailsToTheOwnerOrWithPermission() {
		// The owner sees every field of his own private warp.
		run("Steve /warpinfo secret");
		assertEquals("[ Warp Info ]\n Name: secret\n Owner: steve\n World: world\n X: 10.0\n Y: 64.0\n Z: -3.0\n Popularity: 0\n Privacy: Private\n"
				+ " Sign Only: False", said("Steve"));

		// Without warptastic.info, Alex may not see even a public warp of Steve's.
		run("Alex /warpinfo gate", "Alex /warpinfo nowhere", "Alex /warpinfo");
		assertEquals("[Warptastic] No Permission\n[Warptastic] Warp does not exist\n[Warptastic] /warpinfo <WarpName>", said("Alex"));

		run("perm Alex warptastic.info", "Alex /warpinfo gate");
		assertTrue(said("Alex").endsWith(" Privacy: Public\n Sign Only: True"));
	}

	@Test
	void mywarpsListsOnlyTheSendersWarps() throws Exception {
		// Alex's list follows his save message, hence endsWith.
		run("perm Alex warptastic.setwarp.public", "perm Alex warptastic.limit.5", "Alex /setwarp den", "Alex /mywarps 1", "Steve /mywarps 1");
		assertTrue(said("Alex").endsWith("[Your Warps]\n4. den  [alex]\n--------------------"));
		// /mywarps marks private warps but not sign-only ones.
		assertEquals("[Your Warps]\n1. home  [steve]\n2. secret  [steve] (Priv)\n3. gate  [steve]\n--------------------", said("Steve"));

		run("Steve /mywarps 2", "Steve /mywarps two");
		// Unlike /warps, the invalid-page reply here has no [Warptastic] prefix.
		assertEquals("[Warptastic] Page 2 does not exist\nInvalid Page Number: two", said("Steve"));
		assertNoQueryOpen();
	}
}
