// Stand-in for the desktop framework (the host), which no registry serves: the task that the host
// opens for a logged-in user, with its user, station, settings and window.
package cl.pelnorex.desktopfx.core;

import cl.pelnorex.desktopfx.netserver.NetServerChannel;
import cl.pelnorex.desktopfx.netserver.NetServerClient;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.stage.Stage;

public final class DesktopTask {
	
	private final DesktopUser user;
	private final DesktopStation station;
	private final TaskSettings settings;
	private final Stage window;
	
	public DesktopTask(DesktopUser user, DesktopStation station, TaskSettings settings, Stage window) {
		this.user = user;
		this.station = station;
		this.settings = settings;
		this.window = window;
	}
	
	public DesktopUser getUser() {
		return this.user;
	}
	
	public DesktopStation getStation() {
		return this.station;
	}
	
	public TaskSettings getSettings() {
		return this.settings;
	}
	
	public Stage getWindow() {
		return this.window;
	}
	
	/**
	 * Ends the task: with <code>request</code> the task's handlers are first asked for its state
	 * ({@link TaskEvent#TASK_STATE_REQUEST}); then the window closes.
	 */
	public void terminate(boolean request) {
		if (request) Event.fireEvent(this.window, new TaskEvent(TaskEvent.TASK_STATE_REQUEST));
		this.window.close();
	}
	
	public NetServerClient createNetServerClient(String channelName) {
		return new NetServerClient(NetServerChannel.get(channelName));
	}
	
	/** The task's events travel through its window. */
	public <T extends Event> void addEventHandler(EventType<T> type, EventHandler<? super T> handler) {
		this.window.addEventHandler(type, handler);
	}
	
}
