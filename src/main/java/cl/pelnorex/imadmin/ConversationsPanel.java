/*
 * Lists the IM server's open conversations with their ID, member names, transfer count and
 * creation time. The columns are set up once in the constructor. Each refresh replaces all rows
 * with the result of the monitor's fetchSessions through ListPanel.setItems, which also updates
 * the count label; Main.setConversations fills the same list.
 */
package cl.pelnorex.imadmin;

import cl.pelnorex.imadmin.i18n.I18n;
import cl.pelnorex.imadmin.im.ImSession;

import java.time.LocalDateTime;

import javafx.geometry.Pos;
import javafx.scene.control.TableColumn;

/**
 * Displays a list of the current IM sessions in the monitored IM server.
 *
 */
final class ConversationsPanel extends ListPanel<ImSession> {
	
	ConversationsPanel(Main main, String name) {
		
		super(main, name);
		
		TableColumn<ImSession, String> idColumn = new TableColumn<>(I18n.translate("ID"));
		idColumn.setCellValueFactory(features -> {
			return features.getValue().getId();
		});
		this.table.getColumns().add(idColumn);
		
		TableColumn<ImSession, String> memNamesColumn = new TableColumn<>(I18n.translate("Members"));
		memNamesColumn.setCellValueFactory(features -> {
			return features.getValue().getMemNames();
		});
		this.table.getColumns().add(memNamesColumn);
		
		TableColumn<ImSession, Number> fileCountColumn = new TableColumn<>(I18n.translate("Transfers"));
		fileCountColumn.setCellValueFactory(features -> {
			return features.getValue().getFileCount();
		});
		this.table.getColumns().add(fileCountColumn);
		
		TableColumn<ImSession, LocalDateTime> createdColumn = new TableColumn<>(I18n.translate("Created"));
		createdColumn.setCellValueFactory(features -> {
			return features.getValue().getCreated();
		});
		// Dates show as yyyy-MM-dd HH:mm:ss, centered, through the shared AdminUtils cell.
		createdColumn.setCellFactory(column -> AdminUtils.createDateCell(Pos.CENTER));
		this.table.getColumns().add(createdColumn);
	}
	
	@Override
	public final void refresh() throws Exception {
		// Exceptions propagate to the Refresh button handler, which shows them through
		// Main.showError.
		this.setItems(main.getImController().fetchSessions());
	}
	
}
