/*
 * Checks AdminUtils: that any one of four user conditions grants admin access, and that creation
 * dates parse only in the server's space-separated form, with a fixed error message otherwise.
 */
package cl.pelnorex.imadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cl.pelnorex.desktopfx.core.DesktopTask;
import cl.pelnorex.desktopfx.core.DesktopUser;

import java.time.LocalDateTime;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AdminUtilsTest {
	
	/**
	 * Builds a task around a user with code "u" and leaves its station, settings and window null.
	 */
	private static boolean admin(int profileCode, Set<Integer> privileges, Set<String> capacities) {
		return AdminUtils.hasAdminAccess(new DesktopTask(new DesktopUser("u", profileCode, privileges, capacities), null, null, null));
	}
	
	@Test
	void eachConditionAloneGivesAdminAccess() {
		// Each of these passes on one condition: profile 0, privilege 1, capacity SYSTEM_ADMIN or
		// capacity IM_ADMIN.
		assertTrue(admin(0, Set.of(), Set.of()));
		assertTrue(admin(5, Set.of(1), Set.of()));
		assertTrue(admin(5, Set.of(), Set.of("SYSTEM_ADMIN")));
		assertTrue(admin(5, Set.of(), Set.of("IM_ADMIN")));
		// Another privilege and another capacity under profile 5 grant nothing.
		assertFalse(admin(5, Set.of(2), Set.of("OTHER")));
	}
	
	@Test
	void parseCreatedTakesTheServerDateOnly() {
		assertEquals(LocalDateTime.of(2026, 12, 17, 8, 5, 9), AdminUtils.parseCreated("2026-12-17 08:05:09"));
		// The ISO form with a T separator and no seconds is rejected, and the message repeats the
		// input.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> AdminUtils.parseCreated("2026-12-17T08:05"));
		assertEquals("Invalid creation date: 2026-12-17T08:05", e.getMessage());
	}
	
}
