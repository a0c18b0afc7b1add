package cl.pelnorex.imadmin;

import cl.pelnorex.desktopfx.core.DesktopTask;
import cl.pelnorex.desktopfx.core.TaskEvent;
import cl.pelnorex.desktopfx.jfx.Dialog;
import cl.pelnorex.desktopfx.jfx.DialogType;
import cl.pelnorex.imadmin.i18n.I18n;
import cl.pelnorex.imadmin.im.ImFile;
import cl.pelnorex.imadmin.im.ImServerMonitor;
import cl.pelnorex.imadmin.im.ImSession;
import cl.pelnorex.imadmin.im.ImUser;

import java.net.URL;
import java.util.Collection;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;

/**
 * Main pane for the <code>IMAdmin</code> task.
 * <br>Manages communication with the <i>IM Controller</i> server task.
 *
 */
public final class Main extends BorderPane {
	
	private final ConnectionsPanel connectionsPanel;
	private final ConversationsPanel conversationsPanel;
	private final MainMenuBar menuBar;
	private final FilesPanel filesPanel;
	private final ImServerMonitor imController;
	private final DesktopTask task;
	private final boolean admin;
	
	/**
	 * Constructs the main pane for the <code>IMAdmin</code> task.
	 * @param task the user task which uses this control in its UI, not <code>null</code>.
	 * @throws NullPointerException if <code>task</code> is <code>null</code>.
	 */
	public Main(DesktopTask task) throws Exception {
		
		// Checked here because AdminUtils.hasAdminAccess swallows every exception, so a null task
		// would otherwise quietly become a non-admin pane instead of failing.
		if (task == null) throw new NullPointerException("task is null");
		
		this.task = task;
		// Computed once per pane, so later privilege changes are not seen. It must be set before
		// MainMenuBar and ConnectionsPanel are built, because their constructors read isAdmin() to
		// disable menu items.
		this.admin = AdminUtils.hasAdminAccess(task);
		this.imController = new ImServerMonitor(this);
		
		// The menu bar must exist before the Connections tab is created, since its extra menu is
		// installed right after.
		this.setTop(this.menuBar = new MainMenuBar(this));
		
		TabPane tabPane = new TabPane();
		tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
		
		String text = I18n.translate("Connections");
		Tab tab = new Tab(text);
		tab.setContent(this.connectionsPanel = new ConnectionsPanel(this, text));
		// The selection listener is added only after all tabs exist, so the initially shown
		// Connections tab gets its extra menu here, not through the listener.
		this.menuBar.setExtraMenu(this.connectionsPanel.createMenu());
		tabPane.getTabs().add(tab);
		
		text = I18n.translate("Conversations");
		tab = new Tab(text);
		tab.setContent(this.conversationsPanel = new ConversationsPanel(this, text));
		tabPane.getTabs().add(tab);
		
		text = I18n.translate("Files");
		tab = new Tab(text);
		tab.setContent(this.filesPanel = new FilesPanel(this, text));
		tabPane.getTabs().add(tab);
		
		// Each tab change replaces the extra menu. A ListPanel whose createMenu returns null
		// removes it. Content that is not a ListPanel leaves the previous menu in place.
		tabPane.getSelectionModel().selectedItemProperty().addListener((v, o, n) -> {
			try {
				Node content;
				if (!((content = n.getContent()) instanceof ListPanel<?>)) return;
				ListPanel<?> panel = (ListPanel<?>) content;
				this.menuBar.setExtraMenu(panel.createMenu());
			} catch (Throwable e) {
				Dialog.showError(this, e);
			}
		});
		
		this.setCenter(tabPane);
		
		this.setPrefSize(650.0, 350.0);
		
		// Answers task state requests with the task's current settings.
		task.addEventHandler(TaskEvent.TASK_STATE_REQUEST, e -> this.onTaskStateRequest(e));
		
		// Deferred until after construction and run on the JavaFX application thread. A
		// registration failure is shown in a dialog instead of making the constructor throw.
		Platform.runLater(this::startController);
	}
	
	private void startController() {
		try {
			this.imController.registerAdmin();
		} catch (Throwable e) {
			Dialog.showError(this, e);
		}
	}
	
	private void onTaskStateRequest(TaskEvent event) {
		event.setTaskState(this.task.getSettings());
	}
	
	/**
	 * Gets the user task which uses this control in its UI.
	 * @return the task for this control, not <code>null</code>.
	 */
	public final DesktopTask getTask() {
		return this.task;
	}
	
	/**
	 * Indicates if the current user has administrative privileges.
	 * @return <code>true</code> if the current user has administrative privileges, <code>false</code> otherwise.
	 */
	public final boolean isAdmin() {
		return this.admin;
	}
	
	/**
	 * Gets the IM Controller monitor used by this panel.
	 * @return the IM Controller monitor, not <code>null</code>.
	 */
	public final ImServerMonitor getImController() {
		return this.imController;
	}
	
	/**
	 * Gets the specified configuration setting from the task settings.
	 * @param name the name of the setting to retrieve, not <code>null</code>.
	 * @param defaultValue the value to use when the specified setting does not exist.
	 * @return the setting value, or <code>defaultValue</code> if the setting does not exist.
	 */
	public final String getSetting(String name, String defaultValue) {
		return this.task.getSettings().getString(name, defaultValue);
	}
	
	/**
	 * Gets the image with the specified name from the <code>images</code> folder in the package where this class is contained.
	 * @param name the name of the image to retrieve, not <code>null</code>.
	 * @return the image object, not <code>null</code>.
	 * @throws NullPointerException if <code>name</code> is <code>null</code> or empty.
	 * @throws IllegalArgumentException if the image file does not exist.
	 */
	public static Image loadImage(String name) {
		
		// An empty name is rejected with the same exception as null.
		if (name == null || name.isEmpty()) throw new NullPointerException("image name is null or empty");
		
		// Resolved relative to this class's package: loadImage("refresh") looks up
		// cl/pelnorex/imadmin/images/refresh.png.
		String path = "images/" + name + ".png";
		URL imageUrl = Main.class.getResource(path);
		if (imageUrl == null) throw new IllegalArgumentException("Image does not exist: " + path);
		return new Image(imageUrl.toExternalForm());
	}
	
	/**
	 * Displays the specified error in a modal dialog.
	 * @param event the <i>action event</i> for the button or menu item which was pressed by the user, or <code>null</code> if none.
	 * @param e the error object to display.
	 */
	public final void showError(ActionEvent event, Throwable e) {
		
		String text = I18n.translate("EventError");
		Object source;
		// A Button's label becomes the dialog text with mnemonic underscores removed, so
		// "_Refresh" becomes "Refresh". MenuItem is not a Labeled, so menu actions and a null
		// event use the translated "EventError" text.
		if (event != null && (source = event.getSource()) instanceof Labeled) {
			text = ((Labeled) source).getText().replace("_", "");
		}
		
		Dialog.showError(this, null, text, e);
	}
	
	/**
	 * Sets the specified list of user connections to the <i>IM Controller</i> server.
	 * @param newConnections a list or array of {@link ImUser user connections}, not <code>null</code>.
	 */
	public final void setConnections(Collection<ImUser> newConnections) throws Exception {
		this.connectionsPanel.setItems(newConnections);
	}
	
	/**
	 * Sets the specified list of open conversations.
	 * @param newConversations a list or array of {@link ImSession open conversations}, not <code>null</code>.
	 */
	public final void setConversations(Collection<ImSession> newConversations) throws Exception {
		this.conversationsPanel.setItems(newConversations);
	}
	
	/**
	 * Sets the specified list of file transfers.
	 * @param newTransfers a list or array of {@link ImFile file transfers}, not <code>null</code>.
	 */
	public final void setFiles(Collection<ImFile> newTransfers) throws Exception {
		this.filesPanel.setItems(newTransfers);
	}
	
	/**
	 * Shows the specified message in a modal dialog.
	 * @param message the message to display, not <code>null</code> or empty.
	 * @param info <code>true</code> for an information dialog, <code>false</code> for a warning dialog.
	 */
	public final void showMessage(String message, boolean info) throws Exception {
		// The dialog title is taken from the task's window.
		Dialog.showMessage(this, message, this.task.getWindow().getTitle(), info ? DialogType.INFO : DialogType.WARNING);
	}
	
}
