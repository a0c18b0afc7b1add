// Stand-in for the desktop framework (the host), which no registry serves: modal dialogs, shown as
// JavaFX Alerts.
package cl.pelnorex.desktopfx.jfx;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

public final class Dialog {
	
	private Dialog() {
	}
	
	public static void showError(Node node, Throwable e) {
		showError(node, null, null, e);
	}
	
	/**
	 * Shows an error: <code>text</code> heads it and titles it when <code>title</code> is
	 * <code>null</code>; the messages of <code>e</code> and its causes fill it.
	 */
	public static void showError(Node node, String title, String text, Throwable e) {
		StringBuilder messages = new StringBuilder();
		for (Throwable t = e; t != null; t = t.getCause()) {
			messages.append(t.getMessage() != null ? t.getMessage() : t.toString()).append('\n');
		}
		Alert alert = create(node, AlertType.ERROR, messages.toString().trim());
		alert.setTitle(title != null ? title : text != null ? text : "Error");
		alert.setHeaderText(text);
		alert.showAndWait();
	}
	
	public static void showMessage(Node node, String message, String title, DialogType type) {
		Alert alert = create(node, type == DialogType.INFO ? AlertType.INFORMATION : AlertType.WARNING, message);
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.showAndWait();
	}
	
	public static DialogAction showConfirm(Node node, String message, String title) {
		Alert alert = create(node, AlertType.CONFIRMATION, message);
		alert.getButtonTypes().setAll(ButtonType.YES, ButtonType.NO);
		alert.setTitle(title);
		alert.setHeaderText(null);
		return alert.showAndWait().orElse(ButtonType.NO) == ButtonType.YES ? DialogAction.YES : DialogAction.NO;
	}
	
	private static Alert create(Node node, AlertType type, String message) {
		Alert alert = new Alert(type, message);
		Scene scene;
		if (node != null && (scene = node.getScene()) != null) alert.initOwner(scene.getWindow());
		return alert;
	}
	
}
