// Stand-in for the desktop framework (the host), which no registry serves: a task's settings.
package cl.pelnorex.desktopfx.core;

import java.util.Properties;

public final class TaskSettings {
	
	private final Properties values;
	
	public TaskSettings(Properties values) {
		this.values = values;
	}
	
	public String getString(String name, String defaultValue) {
		return this.values.getProperty(name, defaultValue);
	}
	
}
