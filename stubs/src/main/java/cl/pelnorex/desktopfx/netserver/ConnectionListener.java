// Stand-in for the desktop framework (the host), which no registry serves: told when a NetServer
// channel goes up or down.
package cl.pelnorex.desktopfx.netserver;

@FunctionalInterface
public interface ConnectionListener {
	
	void connectionChanged(NetServerChannel channel, boolean up);
	
}
