package cl.pelnorex.imadmin;

import cl.pelnorex.imadmin.i18n.I18n;

import java.util.Collection;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * Base class for list view panels that display information about the connections, conversations and file transfers for an <i>IM Server</i>.
 *
 * @param <T> the entity type displayed in this list.
 */
public abstract class ListPanel<T> extends BorderPane {
	
	/**
	 * This list backs the table and is never reassigned; only its contents change through
	 * setItems.
	 */
	private final ObservableList<T> items;
	private final Label countLabel;
	private final String name;
	
	protected final TableView<T> table;
	protected final Main main;
	
	/**
	 * Constructs a list view panel with the specified main {@link Main panel} and name.
	 * @param main the main panel that owns this panel, not <code>null</code>.
	 * @param name the name of the entity type that is displayed in the list (e.g. <i>Connections</i>), not <code>null</code> or empty.
	 * @throws NullPointerException if <code>main</code> is <code>null</code>.
	 * @throws NullPointerException if <code>name</code> is <code>null</code> or empty.
	 */
	protected ListPanel(Main main, String name) {
		
		if (main == null) throw new NullPointerException("main is null");
		// An empty name is rejected with the same exception as null.
		if (name == null || name.isEmpty()) throw new NullPointerException("name is null or empty");
		
		this.main = main;
		this.name = name;
		
		this.table = new TableView<>();
		// Columns share the table width, so no horizontal scrollbar appears.
		this.table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		
		this.items = FXCollections.observableArrayList();
		// The table observes this same list, so clear and addAll in setItems show immediately.
		this.table.setItems(this.items);
		
		this.setCenter(this.table);
		
		HBox actionBar = new HBox(5.0);
		actionBar.setAlignment(Pos.BASELINE_LEFT);
		actionBar.setPadding(new Insets(5.0, 10.0, 5.0, 10.0));
		
		// The count reads 0 until the first setItems call.
		this.countLabel = new Label(I18n.translate("NameValue", name, 0));
		actionBar.getChildren().add(this.countLabel);
		
		Region region = new Region();
		// The growing spacer pushes the Refresh button to the right end.
		HBox.setHgrow(region, Priority.ALWAYS);
		actionBar.getChildren().add(region);
		
		Button refreshButton = new Button(I18n.translate("Refresh"));
		refreshButton.setOnAction(e -> {
			try {
				this.refresh();
			} catch (Throwable x) {
				// Refresh failures go to a dialog whose text is this button's label.
				main.showError(e, x);
			}
		});
		actionBar.getChildren().add(refreshButton);
		
		this.setBottom(actionBar);
	}
	
	/**
	 * Sets the specified list of items in this list.
	 * @param items a list or array of items, not <code>null</code>.
	 * @throws NullPointerException if <code>items</code> is <code>null</code>.
	 */
	protected final void setItems(Collection<T> items) {
		
		if (items == null) throw new NullPointerException("collection of items is null");
		
		// Full replacement, not a merge. Duplicates are kept as given, and the label shows the new
		// size: three items gives "NameValue" with the name and 3.
		this.items.clear();
		this.items.addAll(items);
		
		this.countLabel.setText(I18n.translate("NameValue", this.name, this.items.size()));
	}
	
	/**
	 * Gets the menu which should replace the extra menu in the menu bar of the main panel
	 * when this component is displayed, or <code>null</code> if none.
	 * @return the extra menu to display for this component, or <code>null</code> if none.
	 */
	protected Menu createMenu() {
		// Returning null makes MainMenuBar.setExtraMenu remove the extra menu while this panel is
		// shown.
		return null;
	}
	
	/**
	 * Reloads the list of items from the <i>IM Server</i>.
	 * @throws Exception if the items cannot be reloaded.
	 */
	protected void refresh() throws Exception {
		
	}
	
}
