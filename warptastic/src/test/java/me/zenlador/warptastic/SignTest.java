/*
 * Checks warp signs: Steve, who has warptastic.makesign, owns the sign-only warp gate. Signs are
 * written and clicked through the host, and WarpSigns.yml records each warp sign's owners under
 * its world and block coordinates.
 */
package me.zenlador.warptastic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.block.Action;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Warp signs: writing one, using it, breaking it. */
class SignTest extends HostTest {

	@BeforeEach
	void gate() {
		run("world world", "join Steve world 10 64 -3", "perm Steve warptastic.makesign", "perm Steve warptastic.limit.5", "Steve /setwarp -sign gate",
				"join Alex world 0 70 0");
	}

	Location at(int x) {
		// Each sign sits at (x, 64, x), so one number names both the block and its YAML key.
		return new Location(player("Steve").getWorld(), x, 64, x, 0, 0);
	}

	List<String> owners(int x) {
		// The key is the world, then x_y_z; for x 1 that gives world.1_64_1.owner.
		return YamlConfiguration.loadConfiguration(data("WarpSigns.yml")).getStringList("world." + x + "_64_" + x + ".owner");
	}

	boolean cancelled(String name, Action action, int x) {
		// A cancelled click is one the plug-in has taken over.
		return host.click(player(name), action, at(x)).isCancelled();
	}

	@Test
	void writingTheTitleMakesAWarpSign() {
		// The title matches without regard to case and is rewritten in green from the config.
		assertEquals(ChatColor.GREEN + "[Warp]", host.sign(player("Steve"), at(1), new String[] { "[warp]", "gate", "", "" }).getLine(0));
		assertEquals(List.of("Steve"), owners(1));

		// Without warptastic.makesign the sign stays plain and is not recorded, and a right-click
		// on it is left alone.
		assertEquals("[Warp]", host.sign(player("Alex"), at(2), new String[] { "[Warp]", "gate", "", "" }).getLine(0));
		assertEquals(List.of(), owners(2));
		assertFalse(cancelled("Alex", Action.RIGHT_CLICK_BLOCK, 2));
	}

	@Test
	void rightClickWarpsEvenToASignOnlyWarp() {
		// Lines are split at |, which here puts the name on the third line with a second word
		// after it.
		run("sign Steve 1 64 1 [Warp]||gate now|");
		// Alex needs no permission to use the sign, and it works even though gate is sign only.
		assertTrue(cancelled("Alex", Action.RIGHT_CLICK_BLOCK, 1));
		run("wait 60");
		// After 60 ticks Alex stands at gate's z of -3.
		assertEquals(-3.0, player("Alex").getLocation().getZ());
		assertEquals("You have been warped to: gate", said("Alex"));

		run("Alex /warp gate");
		assertEquals("[Warptastic] gate is a Sign Only warp", said("Alex"));
	}

	@Test
	void leftClickBreaksOnlyForTheOwnerOrWithPermission() {
		run("sign Steve 1 64 1 [Warp]|gate||", "sign Steve 2 64 2 [Warp]|gate||");
		// Alex neither owns the sign nor has warptastic.breaksign, so the break is cancelled and
		// the record kept.
		assertTrue(cancelled("Alex", Action.LEFT_CLICK_BLOCK, 1));
		assertEquals(List.of("Steve"), owners(1));

		assertFalse(cancelled("Steve", Action.LEFT_CLICK_BLOCK, 1));
		assertEquals(List.of(), owners(1));

		run("perm Alex warptastic.breaksign");
		assertFalse(cancelled("Alex", Action.LEFT_CLICK_BLOCK, 2));
		assertEquals(List.of(), owners(2));
		// A left-click by someone allowed to break the sign does not warp them: Alex stays at 70.
		assertEquals(70.0, player("Alex").getLocation().getY());
	}
}
