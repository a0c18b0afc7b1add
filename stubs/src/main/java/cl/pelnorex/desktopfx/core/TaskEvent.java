// Stand-in for the desktop framework (the host), which no registry serves: an event of the task.
package cl.pelnorex.desktopfx.core;

import javafx.event.Event;
import javafx.event.EventType;

public final class TaskEvent extends Event {
	
	private static final long serialVersionUID = 1L;
	
	public static final EventType<TaskEvent> TASK_STATE_REQUEST = new EventType<>(Event.ANY, "TASK_STATE_REQUEST");
	
	private transient TaskSettings taskState;
	
	public TaskEvent(EventType<TaskEvent> type) {
		super(type);
	}
	
	/** The state that the host keeps for the task's next start. */
	public void setTaskState(TaskSettings state) {
		this.taskState = state;
	}
	
}
