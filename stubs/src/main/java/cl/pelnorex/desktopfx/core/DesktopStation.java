// Stand-in for the desktop framework (the host), which no registry serves: the user's station.
package cl.pelnorex.desktopfx.core;

public final class DesktopStation {
	
	private final String name;
	
	public DesktopStation(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
}
