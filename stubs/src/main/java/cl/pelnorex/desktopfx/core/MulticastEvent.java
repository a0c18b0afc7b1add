// Stand-in for the desktop framework (the host), which no registry serves: a multicast that a
// NetServer subscription received.
package cl.pelnorex.desktopfx.core;

import javafx.event.Event;
import javafx.event.EventType;

public final class MulticastEvent extends Event {
	
	private static final long serialVersionUID = 1L;
	
	public static final EventType<MulticastEvent> MULTICAST = new EventType<>(Event.ANY, "MULTICAST");
	
	private final transient Object data;
	
	public MulticastEvent(Object data) {
		super(MULTICAST);
		this.data = data;
	}
	
	public <T> T getData(Class<T> type) {
		return type.cast(this.data);
	}
	
}
