// Stand-in for the desktop framework (the host), which no registry serves: a confirm dialog's answers.
package cl.pelnorex.desktopfx.jfx;

public enum DialogAction {
	YES,
	NO
}
