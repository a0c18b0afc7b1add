// Stand-in for the desktop framework (the host), which no registry serves: the logged-in user.
package cl.pelnorex.desktopfx.core;

import java.util.Set;

public final class DesktopUser {
	
	private final String code;
	private final int profileCode;
	private final Set<Integer> privileges;
	private final Set<String> capacities;
	
	public DesktopUser(String code, int profileCode, Set<Integer> privileges, Set<String> capacities) {
		this.code = code;
		this.profileCode = profileCode;
		this.privileges = privileges;
		this.capacities = capacities;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public int getProfileCode() {
		return this.profileCode;
	}
	
	public boolean hasPrivilege(int privilege) {
		return this.privileges.contains(privilege);
	}
	
	/** @return the capacity's name when the user has it, <code>null</code> otherwise. */
	public String getCapacity(String name) {
		return this.capacities.contains(name) ? name : null;
	}
	
}
