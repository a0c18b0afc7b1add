/*
 * Lists the file transfers known to the IM server, with ID, owning conversation, file name, size
 * and creation time. Rows come from the monitor's fetchFiles on each refresh, or from
 * Main.setFiles. Both paths go through ListPanel.setItems, which replaces the whole list and
 * updates the count label.
 */
package cl.pelnorex.imadmin;

import cl.pelnorex.imadmin.i18n.I18n;
import cl.pelnorex.imadmin.im.ImFile;

import java.time.LocalDateTime;

import javafx.geometry.Pos;
import javafx.scene.control.TableColumn;

/**
 * Displays a list of the file transfers initiated on the IM server monitored by this system.
 *
 */
final class FilesPanel extends ListPanel<ImFile> {
	
	FilesPanel(Main main, String name) {
		
		super(main, name);
		
		TableColumn<ImFile, String> idColumn = new TableColumn<>(I18n.translate("ID"));
		idColumn.setCellValueFactory(features -> {
			return features.getValue().getId();
		});
		this.table.getColumns().add(idColumn);
		
		// Holds the ID of the session the transfer belongs to, as returned by getSessionId.
		TableColumn<ImFile, String> sessionColumn = new TableColumn<>(I18n.translate("Conversation"));
		sessionColumn.setCellValueFactory(features -> {
			return features.getValue().getSessionId();
		});
		this.table.getColumns().add(sessionColumn);
		
		TableColumn<ImFile, String> fileNameColumn = new TableColumn<>(I18n.translate("FileName"));
		fileNameColumn.setCellValueFactory(features -> {
			return features.getValue().getFileName();
		});
		this.table.getColumns().add(fileNameColumn);
		
		// FileSize is a Number property, so the default cell shows the raw number without unit
		// formatting.
		TableColumn<ImFile, Number> sizeColumn = new TableColumn<>(I18n.translate("FileSize"));
		sizeColumn.setCellValueFactory(features -> {
			return features.getValue().getFileSize();
		});
		this.table.getColumns().add(sizeColumn);
		
		TableColumn<ImFile, LocalDateTime> createdColumn = new TableColumn<>(I18n.translate("Created"));
		createdColumn.setCellValueFactory(features -> {
			return features.getValue().getCreated();
		});
		createdColumn.setCellFactory(column -> AdminUtils.createDateCell(Pos.CENTER));
		this.table.getColumns().add(createdColumn);
	}
	
	@Override
	public final void refresh() throws Exception {
		// Exceptions propagate to the Refresh button handler, which shows them through
		// Main.showError.
		this.setItems(main.getImController().fetchFiles());
	}
	
}
