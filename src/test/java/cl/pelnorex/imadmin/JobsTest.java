/*
 * Runs each job of the application end to end: Launcher opens Main on a fresh Stage against an
 * in-process ImServer, then the test feeds client-event lines to that server and drives menus,
 * tabs and Refresh buttons with TestFX. Assertions read the visible table, dialogs, the menu bar
 * and the server's admin list. The fields settings, server and task are rebuilt by open() in every
 * test, and close() stops that server after the stages are cleaned up. The FX-thread waits after
 * each step matter because server multicasts reach the application through Platform.runLater.
 */
package cl.pelnorex.imadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cl.pelnorex.desktopfx.core.DesktopTask;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import stubs.ImServer;
import stubs.Launcher;

/**
 * Each job through Main as the launcher opens it, on the host and IM server stand-ins.
 */
class JobsTest extends FxRobot {
	
	/**
	 * Fresh per test, so a test that rewrites the users file leaves the shared copy under stubs
	 * untouched.
	 */
	@TempDir
	Path dir;
	
	private Properties settings;
	private ImServer server;
	private DesktopTask task;
	
	@BeforeAll
	static void toolkit() throws Exception {
		FxToolkit.registerPrimaryStage();
		// The tests close the task's window; the toolkit stays for the next test.
		Platform.setImplicitExit(false);
	}
	
	@AfterEach
	void close() throws Exception {
		FxToolkit.cleanupStages();
		this.server.stop();
	}
	
	/** Starts the IM server stand-in and opens Main as the launcher does, with settings changed by <code>pairs</code>. */
	private void open(String... pairs) throws Exception {
		this.settings = new Properties();
		try (Reader in = Files.newBufferedReader(Path.of("stubs/desktop.properties"))) {
			this.settings.load(in);
		}
		Path users = this.dir.resolve("users.txt");
		Files.copy(Path.of("stubs/users.txt"), users);
		this.settings.setProperty("users.file", users.toString());
		// The server starts before the overrides below are applied, so it always serves under the
		// unchanged settings. Only the application sees values such as server.name WRONG.
		this.server = Launcher.startServer(this.settings);
		for (int i = 0; i < pairs.length; i += 2) this.settings.setProperty(pairs[i], pairs[i + 1]);
		// Launcher.open must run on the FX thread; get() blocks until the task exists.
		this.task = WaitForAsyncUtils.asyncFx(() -> Launcher.open(this.settings, new Stage())).get();
		WaitForAsyncUtils.waitForFxEvents();
	}
	
	private void events(String... lines) {
		// Each line must return "ok"; on failure the line itself becomes the assertion message.
		for (String line : lines) assertEquals("ok", this.server.accept(line), line);
		WaitForAsyncUtils.waitForFxEvents();
	}
	
	private void menu(String menu, String item) {
		// Scoping the lookup to the menu bar keeps the click off any other node that shows the
		// same text.
		this.clickOn(this.from(this.lookup(".menu-bar").queryAs(Node.class)).lookup(menu).queryAs(Node.class));
		this.clickOn(item);
	}
	
	private void tab(int index) {
		this.clickOn(this.lookup(".tab").nth(index).queryAs(Node.class));
	}
	
	/** Whether the node is on the selected tab: the others' contents are hidden. */
	private static boolean shown(Node node) {
		// A node counts as shown only if neither it nor any of its ancestors is invisible. A table
		// inside an unselected tab fails on the tab's hidden content.
		for (Node n = node; n != null; n = n.getParent()) {
			if (!n.isVisible()) return false;
		}
		return true;
	}
	
	private void refresh() {
		// Several Refresh buttons match; only the one on the selected tab is clicked.
		this.clickOn(this.lookup("_Refresh").match(JobsTest::shown).queryAs(Node.class));
	}
	
	private TableView<?> table() {
		return this.lookup(".table-view").match(JobsTest::shown).queryTableView();
	}
	
	/** @return the visible table's column, a cell a row, as text. */
	private List<String> column(int index) {
		TableView<?> table = this.table();
		// String.valueOf turns a null cell into the text "null" rather than failing.
		return IntStream.range(0, table.getItems().size()).mapToObj(row -> String.valueOf(table.getColumns().get(index).getCellData(row)))
			.collect(Collectors.toList());
	}
	
	private DialogPane dialog() {
		return this.lookup(".dialog-pane").queryAs(DialogPane.class);
	}
	
	private String dialogTitle() {
		// The title is read from the dialog's window because the pane itself carries no title.
		return ((Stage) this.dialog().getScene().getWindow()).getTitle();
	}
	
	private List<String> menus() {
		return this.lookup(".menu-bar").queryAs(MenuBar.class).getMenus().stream().map(Menu::getText).collect(Collectors.toList());
	}
	
	private MenuItem menuItem(String menu, String item) {
		// orElseThrow fails the test when the menu or item is missing.
		return this.lookup(".menu-bar").queryAs(MenuBar.class).getMenus().stream().filter(m -> m.getText().equals(menu))
			.flatMap(m -> m.getItems().stream()).filter(i -> item.equals(i.getText())).findFirst().orElseThrow();
	}
	
	@Test
	void startRegistersTheAdminAndTheConnectionsMenuFollowsItsTab() throws Exception {
		this.open();
		// Opening the task sends NewAdmin, so the server lists exactly one admin.
		assertEquals(List.of("admin"), this.server.admins());
		assertEquals(List.of("Task", "Connections"), this.menus());
		// The Connections menu is present only while the first tab is selected.
		this.tab(1);
		assertEquals(List.of("Task"), this.menus());
		this.tab(0);
		assertEquals(List.of("Task", "Connections"), this.menus());
	}
	
	@Test
	void refreshShowsEveryPageOfConnections() throws Exception {
		this.open();
		// The server stand-in sends five a page.
		for (int i = 1; i <= 7; i++) this.events("login S" + i + " jperez T" + i + " H1 2");
		this.refresh();
		assertEquals(7, this.table().getItems().size());
		assertTrue(this.lookup("Connections: 7").tryQuery().isPresent());
		assertEquals(List.of("Juan Perez"), this.column(6).stream().distinct().collect(Collectors.toList()));
		// USERSTATE 2 is shown as AWAY.
		assertEquals(List.of("AWAY"), this.column(7).stream().distinct().collect(Collectors.toList()));
	}
	
	@Test
	void refreshShowsConversations() throws Exception {
		this.open();
		this.events("login S1 jperez T1 H1 1", "login S2 mgonzalez T2 H1 1", "chat C1 S1 S2");
		this.tab(1);
		this.refresh();
		assertEquals(List.of("C1"), this.column(0));
		// MEMNAMES joins the members' user names with ", ".
		assertEquals(List.of("jperez, mgonzalez"), this.column(1));
	}
	
	@Test
	void refreshShowsFileTransfers() throws Exception {
		this.open();
		// The file name is everything after the fourth word, so the space inside it is kept.
		this.events("login S1 jperez T1 H1 1", "chat C1 S1", "send F1 C1 1200 my report.pdf");
		this.tab(2);
		this.refresh();
		assertEquals(List.of("F1"), this.column(0));
		assertEquals(List.of("C1"), this.column(1));
		assertEquals(List.of("my report.pdf"), this.column(2));
		assertEquals(List.of("1200"), this.column(3));
	}
	
	@Test
	void autoRefreshShowsLoginsAndLogoutsWithoutRefresh() throws Exception {
		this.open();
		// Turns on the server's multicasts, so logins below reach the table without Refresh.
		this.menu("Task", "Auto refresh");
		this.events("login S1 jperez T1 H1 1", "login S2 mgonzalez T2 H1 3");
		// Sorted because the arrival order of the two multicasts is not asserted.
		assertEquals(List.of("S1", "S2"), this.column(1).stream().sorted().collect(Collectors.toList()));
		// A logout is multicast with LAST* 2, which removes the row and updates the count label.
		this.events("logout S1");
		assertEquals(List.of("S2"), this.column(1));
		assertTrue(this.lookup("Connections: 1").tryQuery().isPresent());
	}
	
	@Test
	void reloadUsersShowsTheChangedDirectory() throws Exception {
		this.open();
		this.events("login S1 jperez T1 H1 1");
		// Changes the user's profile code to 7 and the full name. The server only sees this after
		// ReloadUsers rereads the file.
		Files.writeString(Path.of(this.settings.getProperty("users.file")), "jperez 7 Juan Pablo Perez\n");
		this.menu("Task", "Reload users");
		this.refresh();
		assertEquals(List.of("7"), this.column(3));
		assertEquals(List.of("Juan Pablo Perez"), this.column(6));
	}
	
	@Test
	void stopSelectedStopsOnYesAndKeepsOnNo() throws Exception {
		this.open();
		this.events("login S1 jperez T1 H1 1", "login S2 mgonzalez T2 H1 1");
		this.refresh();
		this.clickOn("S1");
		this.menu("Connections", "Stop selected service");
		// Answering No must leave both connections, which the refresh below confirms.
		this.clickOn("No");
		this.refresh();
		assertEquals(List.of("S1", "S2"), this.column(1));
		this.clickOn("S1");
		this.menu("Connections", "Stop selected service");
		// After Yes the row goes away without a Refresh click.
		this.clickOn("Yes");
		assertEquals(List.of("S2"), this.column(1));
	}
	
	@Test
	void stopAllStopsEveryConnection() throws Exception {
		this.open();
		this.events("login S1 jperez T1 H1 1", "login S2 mgonzalez T2 H1 1");
		this.refresh();
		assertEquals(2, this.table().getItems().size());
		// Every connection goes, and the table empties without Refresh.
		this.menu("Connections", "Stop all services");
		this.clickOn("Yes");
		assertEquals(0, this.table().getItems().size());
	}
	
	@Test
	void noticeShowsItsDialogAndShutdownEndsTheTask() throws Exception {
		this.open();
		// Severity 1 and the text are multicast to every registered admin as IMA_ASYNCMESSAGE.
		this.events("notice 1 Server restarting soon");
		assertEquals("Server restarting soon", this.dialog().getContentText());
		assertEquals("IM Admin", this.dialogTitle());
		this.clickOn("OK");
		// The server multicasts IMA_ENDADMIN, clears its admins and brings the channel down; the
		// task's window must close.
		this.events("shutdown");
		assertFalse(this.task.getWindow().isShowing());
	}
	
	@Test
	void closeUnregistersTheAdmin() throws Exception {
		this.open();
		// Close must send EndAdmin before the window goes.
		this.menu("Task", "Close");
		assertEquals(List.of(), this.server.admins());
		assertFalse(this.task.getWindow().isShowing());
	}
	
	@Test
	void userWithoutAdminRightsHasTheAdminCommandsDisabled() throws Exception {
		// Profile 5 with no privileges or capacities fails every admin-access condition.
		this.open("user.profile", "5", "user.privileges", "", "user.capacities", "");
		assertTrue(this.menuItem("Task", "Reload users").isDisable());
		assertTrue(this.menuItem("Connections", "Stop selected service").isDisable());
		assertTrue(this.menuItem("Connections", "Stop all services").isDisable());
		// Auto refresh stays enabled for any user.
		assertFalse(this.menuItem("Task", "Auto refresh").isDisable());
	}
	
	@Test
	void refusedCommandsShowErrorsTitledByTheirButtonOrEventError() throws Exception {
		this.open();
		// A server that starts again knows no admin.
		this.server.stop();
		this.server = Launcher.startServer(this.settings);
		// The application still sends its old ADMINID, which the new server refuses with REFUSED
		// and the reason in the reply data.
		this.refresh();
		assertEquals("Refresh", this.dialogTitle());
		assertTrue(this.dialog().getContentText().contains("Unknown admin id"), this.dialog().getContentText());
		this.clickOn("OK");
		this.menu("Task", "Auto refresh");
		// The auto-refresh failure is titled generically, not after the menu item.
		assertEquals("The action failed", this.dialogTitle());
		assertTrue(this.dialog().getContentText().contains("Could not change the auto refresh"), this.dialog().getContentText());
	}
	
	@Test
	void wrongServerNameShowsADialogInsteadOfFailingTheStart() throws Exception {
		// The server keeps serving under the unchanged settings, so the application's NewAdmin
		// names a service the channel does not know.
		this.open("server.name", "WRONG");
		assertTrue(this.dialog().getContentText().contains("NewAdmin"), this.dialog().getContentText());
		// The start failure is reported in a dialog and the task's window stays open.
		assertTrue(this.task.getWindow().isShowing());
	}
	
}
