// Stand-in for the desktop framework (the host), which no registry serves: a channel to the
// NetServer, here an in-process registry of services by full name (for example "IMSER.GetFiles")
// and of multicast handlers by subscription id. Services run on the channel's own thread.
package cl.pelnorex.desktopfx.netserver;

import cl.pelnorex.desktopfx.core.MulticastEvent;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import javafx.application.Platform;
import javafx.event.EventHandler;

public final class NetServerChannel {
	
	private static final Map<String, NetServerChannel> channels = new ConcurrentHashMap<>();
	
	private final String name;
	private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
	private final Map<String, UnaryOperator<NetServerMessage>> services = new ConcurrentHashMap<>();
	private final Map<String, List<EventHandler<MulticastEvent>>> subscriptions = new ConcurrentHashMap<>();
	private final ExecutorService executor;
	private volatile boolean connected;
	
	private NetServerChannel(String name) {
		this.name = name;
		this.executor = Executors.newSingleThreadExecutor(r -> {
			Thread thread = new Thread(r, "NetServer " + name);
			thread.setDaemon(true);
			return thread;
		});
	}
	
	/** @return the channel of that name; it is not connected until a server opens it. */
	public static NetServerChannel get(String name) {
		return channels.computeIfAbsent(name, NetServerChannel::new);
	}
	
	public void addListener(ConnectionListener listener) {
		this.listeners.add(listener);
	}
	
	/** Server side: serves these services, by full name, with no subscriptions yet, and brings the channel up. */
	public void open(Map<String, UnaryOperator<NetServerMessage>> services) {
		this.services.clear();
		this.services.putAll(services);
		this.subscriptions.clear();
		this.setConnected(true);
	}
	
	/** Server side: drops the services and brings the channel down. */
	public void close() {
		this.services.clear();
		this.setConnected(false);
	}
	
	private void setConnected(boolean up) {
		this.connected = up;
		for (ConnectionListener listener : this.listeners) listener.connectionChanged(this, up);
	}
	
	boolean isConnected() {
		return this.connected;
	}
	
	NetServerMessage execute(String service, NetServerMessage message, boolean wait, long timeoutMillis) throws Exception {
		if (!this.connected) throw new IOException("Channel " + this.name + " is not connected");
		UnaryOperator<NetServerMessage> handler = this.services.get(service);
		if (handler == null) throw new IllegalArgumentException("Unknown service: " + service);
		Future<NetServerMessage> reply = this.executor.submit(() -> handler.apply(message));
		return wait ? reply.get(timeoutMillis, TimeUnit.MILLISECONDS) : null;
	}
	
	void subscribe(String id, EventHandler<MulticastEvent> handler) {
		this.subscriptions.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(handler);
	}
	
	void unsubscribe(String id, EventHandler<MulticastEvent> handler) {
		this.subscriptions.getOrDefault(id, List.of()).remove(handler);
	}
	
	/** Server side: hands the message to the handlers subscribed under <code>id</code>, on the JavaFX thread. */
	public void multicast(String id, NetServerMessage message) {
		for (EventHandler<MulticastEvent> handler : this.subscriptions.getOrDefault(id, List.of())) {
			Platform.runLater(() -> handler.handle(new MulticastEvent(message)));
		}
	}
	
}
