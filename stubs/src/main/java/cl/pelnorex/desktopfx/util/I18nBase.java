// Stand-in for the desktop framework (the host), which no registry serves: texts from the
// ResourceBundle beside a class.
package cl.pelnorex.desktopfx.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class I18nBase {
	
	private final ResourceBundle bundle;
	
	protected I18nBase(Class<?> type, String baseName) {
		this.bundle = ResourceBundle.getBundle(type.getPackageName() + "." + baseName);
	}
	
	public String tr(String key, Object... args) {
		return new MessageFormat(this.bundle.getString(key), this.bundle.getLocale()).format(args);
	}
	
}
