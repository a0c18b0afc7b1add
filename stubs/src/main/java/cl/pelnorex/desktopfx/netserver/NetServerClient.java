// Stand-in for the desktop framework (the host), which no registry serves: a task's client of the
// NetServer, through one channel.
package cl.pelnorex.desktopfx.netserver;

import cl.pelnorex.desktopfx.core.MulticastEvent;
import cl.pelnorex.desktopfx.layout.Layout;

import javafx.event.EventHandler;

public final class NetServerClient {
	
	private final NetServerChannel channel;
	
	public NetServerClient(NetServerChannel channel) {
		this.channel = channel;
	}
	
	public NetServerChannel getChannel() {
		return this.channel;
	}
	
	public boolean isConnected() {
		return this.channel.isConnected();
	}
	
	public Layout getLayout(String name) {
		return new Layout(name);
	}
	
	public NetServerMessage execute(String service, NetServerMessage message, boolean wait, long timeoutMillis) throws Exception {
		return this.channel.execute(service, message, wait, timeoutMillis);
	}
	
	public void subscribe(String id, EventHandler<MulticastEvent> handler) {
		this.channel.subscribe(id, handler);
	}
	
	public void unsubscribe(String id, EventHandler<MulticastEvent> handler) {
		this.channel.unsubscribe(id, handler);
	}
	
}
