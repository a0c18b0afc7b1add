// Stand-in for the desktop framework (the host), which no registry serves: the kinds of message dialog.
package cl.pelnorex.desktopfx.jfx;

public enum DialogType {
	INFO,
	WARNING
}
