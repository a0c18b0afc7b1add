/*
 * Shows the IM server's current user connections in a table and supplies a menu for stopping them.
 * The constructor builds the menu and one column per ImUser property, and each column reads the
 * observable value that the property's getter returns. Both stop actions ask for confirmation,
 * pass an ID to the monitor's stopService, then call refresh. refresh replaces every row with the
 * result of fetchServices through ListPanel.setItems. Any failure in an action is reported through
 * Main.showError.
 */
package cl.pelnorex.imadmin;

import cl.pelnorex.desktopfx.jfx.Dialog;
import cl.pelnorex.desktopfx.jfx.DialogAction;
import cl.pelnorex.imadmin.i18n.I18n;
import cl.pelnorex.imadmin.im.ImUser;
import cl.pelnorex.imadmin.im.ImUserState;

import java.time.LocalDateTime;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.image.ImageView;

/**
 * Displays a list of the current IM user connections of the monitored IM server.
 *
 */
final class ConnectionsPanel extends ListPanel<ImUser> {
	
	/**
	 * Built once here and returned by createMenu, so each switch to this tab puts the same Menu
	 * instance back in the menu bar.
	 */
	private final Menu menu;
	
	ConnectionsPanel(Main main, String name) {
		
		super(main, name);
		
		this.menu = new Menu(name);
		ObservableList<MenuItem> list = this.menu.getItems();
		
		MenuItem menuItem;
		(menuItem = new MenuItem(I18n.translate("StopSelService"))).setOnAction(e -> this.onStopSelected(e));
		// The admin flag is computed once when Main is built, so for users without access both
		// stop items stay disabled for the life of the panel.
		menuItem.setDisable(!main.isAdmin());
		list.add(menuItem);
		
		(menuItem = new MenuItem(I18n.translate("StopAllServices"))).setOnAction(e -> this.onStopAll(e));
		menuItem.setDisable(!main.isAdmin());
		list.add(menuItem);
		
		TableColumn<ImUser, ImageView> iconColumn = new TableColumn<>("");
		iconColumn.setCellValueFactory(features -> {
			return features.getValue().getIcon();
		});
		// Equal min and max widths of 24 fix the icon column's width, so the constrained resize
		// policy cannot stretch it.
		iconColumn.setMinWidth(24.0);
		iconColumn.setMaxWidth(24.0);
		this.table.getColumns().add(iconColumn);
		
		TableColumn<ImUser, String> idColumn = new TableColumn<>(I18n.translate("ID"));
		idColumn.setCellValueFactory(features -> {
			return features.getValue().getId();
		});
		this.table.getColumns().add(idColumn);
		
		TableColumn<ImUser, String> userNameColumn = new TableColumn<>(I18n.translate("User"));
		userNameColumn.setCellValueFactory(features -> {
			return features.getValue().getUserName();
		});
		this.table.getColumns().add(userNameColumn);
		
		TableColumn<ImUser, Number> userCodeColumn = new TableColumn<>(I18n.translate("Profile"));
		userCodeColumn.setCellValueFactory(features -> {
			return features.getValue().getUserCode();
		});
		this.table.getColumns().add(userCodeColumn);
		
		TableColumn<ImUser, String> terminalColumn = new TableColumn<>(I18n.translate("Station"));
		terminalColumn.setCellValueFactory(features -> {
			return features.getValue().getTerminal();
		});
		this.table.getColumns().add(terminalColumn);
		
		TableColumn<ImUser, String> hostNameColumn = new TableColumn<>(I18n.translate("Switch"));
		hostNameColumn.setCellValueFactory(features -> {
			return features.getValue().getHostName();
		});
		this.table.getColumns().add(hostNameColumn);
		
		TableColumn<ImUser, String> fullNameColumn = new TableColumn<>(I18n.translate("Name"));
		fullNameColumn.setCellValueFactory(features -> {
			return features.getValue().getFullName();
		});
		this.table.getColumns().add(fullNameColumn);
		
		TableColumn<ImUser, ImUserState> stateColumn = new TableColumn<>(I18n.translate("State"));
		stateColumn.setCellValueFactory(features -> {
			return features.getValue().getUserState();
		});
		this.table.getColumns().add(stateColumn);
		
		TableColumn<ImUser, LocalDateTime> createdColumn = new TableColumn<>(I18n.translate("Created"));
		createdColumn.setCellValueFactory(features -> {
			return features.getValue().getCreated();
		});
		// The date cell formats values as yyyy-MM-dd HH:mm:ss, centered, and leaves empty or null
		// rows blank.
		createdColumn.setCellFactory(column -> AdminUtils.createDateCell(Pos.CENTER));
		this.table.getColumns().add(createdColumn);
	}
	
	private void onStopSelected(ActionEvent event) {
		
		try {
			ImUser user;
			// With no row selected, the action returns before any dialog is shown.
			if ((user = this.table.getSelectionModel().getSelectedItem()) == null) return;
			String id = user.getId().get();
			
			String message = I18n.translate("ConfirmStopConn", id);
			// Any answer but YES, including closing the dialog, cancels the stop.
			if (Dialog.showConfirm(this, message, I18n.translate("StopSelService"))
				!= DialogAction.YES) return;
			this.main.getImController().stopService(id);
			
			this.refresh();
		} catch (Throwable e) {
			// A MenuItem is not a Labeled, so the error dialog gets the generic EventError title
			// rather than the item's text.
			this.main.showError(event, e);
		}
	}
	
	private void onStopAll(ActionEvent event) {
		
		try {
			if (Dialog.showConfirm(this, I18n.translate("ConfirmStopAllConns"), I18n.translate("StopAllServices"))
				!= DialogAction.YES) return;
			// The literal "*" is sent in place of a single connection ID for the stop-all action.
			this.main.getImController().stopService("*");
			
			this.refresh();
		} catch (Throwable e) {
			this.main.showError(event, e);
		}
	}
	
	@Override
	protected final Menu createMenu() {
		return this.menu;
	}
	
	@Override
	public final void refresh() throws Exception {
		// Also run by the Refresh button and after each stop, so a failure here reaches that
		// caller's catch block.
		this.setItems(this.main.getImController().fetchServices());
	}
	
}
