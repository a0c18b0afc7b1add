// Stand-in for the desktop framework (the host), which no registry serves: a message layout,
// known here by its name alone.
package cl.pelnorex.desktopfx.layout;

public final class Layout {
	
	private final String name;
	
	public Layout(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
}
