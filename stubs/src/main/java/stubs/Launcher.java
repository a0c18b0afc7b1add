// Stand-in for the desktop framework's start (the host), which no registry serves: reads a
// properties file (argument; default stubs/desktop.properties), starts the IM server stand-in and a
// reader that hands it each line typed on standard input, and opens the IM Admin task in a window.
package stubs;

import cl.pelnorex.desktopfx.core.DesktopStation;
import cl.pelnorex.desktopfx.core.DesktopTask;
import cl.pelnorex.desktopfx.core.DesktopUser;
import cl.pelnorex.desktopfx.core.TaskSettings;
import cl.pelnorex.desktopfx.jfx.Dialog;
import cl.pelnorex.imadmin.Main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;

public final class Launcher {
	
	private Launcher() {
	}
	
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (Reader in = Files.newBufferedReader(Path.of(args.length > 0 ? args[0] : "stubs/desktop.properties"))) {
			settings.load(in);
		}
		ImServer server = startServer(settings);
		System.out.println(ImServer.USAGE);
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					if (!line.isBlank()) System.out.println(server.accept(line));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}, "standard input");
		reader.setDaemon(true);
		reader.start();
		Platform.startup(() -> {
		});
		Platform.runLater(() -> {
			try {
				open(settings, new Stage());
			} catch (Throwable e) {
				Dialog.showError(null, e);
				Platform.exit();
			}
		});
	}
	
	/** Starts the IM server stand-in under the service prefix that the task's settings give. */
	public static ImServer startServer(Properties settings) throws IOException {
		String host = settings.getProperty("server.host", "");
		String name = settings.getProperty("server.name", "IMSER");
		ImServer server = new ImServer(Path.of(settings.getProperty("users.file", "stubs/users.txt")));
		server.start(settings.getProperty("channel.name", "NetServer"), host.isEmpty() ? name + "." : host + "." + name + ".");
		return server;
	}
	
	/** Creates the task for the settings' user, station and window, puts <code>new Main(task)</code> in the window and shows it. */
	public static DesktopTask open(Properties settings, Stage window) throws Exception {
		DesktopUser user = new DesktopUser(settings.getProperty("user.code"), Integer.parseInt(settings.getProperty("user.profile")),
			list(settings.getProperty("user.privileges", "")).stream().map(Integer::valueOf).collect(Collectors.toSet()),
			list(settings.getProperty("user.capacities", "")));
		DesktopTask task = new DesktopTask(user, new DesktopStation(settings.getProperty("station.name")), new TaskSettings(settings), window);
		window.setTitle(settings.getProperty("window.title"));
		window.setScene(new Scene(new Main(task)));
		// The close box ends the task as Task > Close does.
		window.setOnCloseRequest(e -> {
			e.consume();
			task.terminate(true);
		});
		window.show();
		return task;
	}
	
	private static Set<String> list(String names) {
		return Arrays.stream(names.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
	}
	
}
