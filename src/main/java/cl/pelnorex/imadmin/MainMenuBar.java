/*
 * Builds the task menu bar and lets Main swap a second, panel-specific menu in after it. The Task
 * menu toggles auto-refresh, reloads users and closes the task. Its actions call Main's monitor,
 * and failures go to Main.showError.
 */
package cl.pelnorex.imadmin;

import cl.pelnorex.imadmin.i18n.I18n;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

/**
 * Main menu for the <code>IMAdmin</code> task.
 *
 */
final class MainMenuBar extends MenuBar {
	
	private final Main main;
	
	MainMenuBar(Main main) {
		
		super();
		
		this.main = main;
		
		ObservableList<Menu> menus = this.getMenus();
		
		Menu menu;
		ObservableList<MenuItem> list = (menu = new Menu(I18n.translate("Task"))).getItems();
		
		CheckMenuItem item;
		(item = new CheckMenuItem(I18n.translate("AutoRefresh"))).setOnAction(evt -> {
			// Reads the check state after the click has toggled it, so the monitor receives the
			// new value.
			boolean selected = item.isSelected();
			try {
				main.getImController().setAutoRefresh(selected);
			} catch (Throwable e) {
				main.showError(evt, e);
			}
		});
		list.add(item);
		
		MenuItem menuItem;
		(menuItem = new MenuItem(I18n.translate("ReloadUsers"))).setOnAction(e -> this.onReload(e));
		// Reload is disabled for users without admin access, as computed once by Main.
		menuItem.setDisable(!main.isAdmin());
		list.add(menuItem);
		
		list.add(new SeparatorMenuItem());
		
		(menuItem = new MenuItem(I18n.translate("Close"))).setOnAction(evt -> main.getTask().terminate(true));
		list.add(menuItem);
		
		menus.add(menu);
	}
	
	/**
	 * Replaces the menu shown after the task menu, or removes it when <code>menu</code> is <code>null</code>.
	 */
	final void setExtraMenu(Menu menu) {
		
		ObservableList<Menu> menus;
		// Index 0 holds the Task menu, so any menu at index 1 is the previous extra menu; removing
		// it first keeps at most one extra menu in the bar.
		if ((menus = this.getMenus()).size() > 1) {
			menus.remove(1);
		}
		
		if (menu != null) {
			menus.add(menu);
		}
	}
	
	private void onReload(ActionEvent event) {
		
		try {
			this.main.getImController().reloadUsers();
		} catch (Throwable e) {
			this.main.showError(event, e);
		}
	}
	
}
