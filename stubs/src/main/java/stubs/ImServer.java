// Stand-in for the IM server (the instant-messaging server), which no registry serves. It runs in
// the same process and serves its admin commands on the NetServer stand-in, under the prefix that
// ImServerMonitor computes. Its input stands in for IM clients and the server's operator: a user
// directory file (user name, profile code, full name a line) and client-event lines (accept).
package stubs;

import cl.pelnorex.desktopfx.layout.Layout;
import cl.pelnorex.desktopfx.netserver.NetServerChannel;
import cl.pelnorex.desktopfx.netserver.NetServerMessage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

public final class ImServer {
	
	/** The reply code of a command that succeeded; any other carries the reason in its data. */
	static final int SUCCESS = 35;
	static final int REFUSED = 40;
	/** Occurrences in a page of GetServices, GetSessions or GetFiles. */
	static final int PAGE = 5;
	
	static final String USAGE = "events: login SERVICEID USERNAME TERMINAL HOSTNAME STATE | logout SERVICEID"
		+ " | chat SESSIONID SERVICEID... | hangup SESSIONID | send FILEID SESSIONID SIZE FILENAME"
		+ " | done FILEID | notice SEVERITY TEXT... | shutdown";
	
	private static final DateTimeFormatter DATES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	
	/** What the server holds of one kind (connections, conversations or transfers): items by id, each its fields. */
	private record Kind(String layout, String group, String last, String id, Map<String, Map<String, Object>> items) {
	}
	
	private final Kind services = new Kind("IMA_SERVICES", "SERVICES", "LASTSERVICE", "SERVICEID", new LinkedHashMap<>());
	private final Kind sessions = new Kind("IMA_SESSIONS", "SESSIONS", "LASTSESSION", "SESSIONID", new LinkedHashMap<>());
	private final Kind files = new Kind("IMA_FILES", "FILES", "LASTFILE", "FILEID", new LinkedHashMap<>());
	
	private final Path usersFile;
	/** User directory: user name to its profile code and full name. */
	private final Map<String, String[]> users = new HashMap<>();
	/** Registered admins: ADMINID to the admin's user name. */
	private final Map<String, String> admins = new LinkedHashMap<>();
	private final Set<String> autoRefresh = new HashSet<>();
	private int lastAdmin;
	private NetServerChannel channel;
	
	public ImServer(Path usersFile) throws IOException {
		this.usersFile = usersFile;
		this.readUsers();
	}
	
	private void readUsers() throws IOException {
		this.users.clear();
		for (String line : Files.readAllLines(this.usersFile)) {
			String[] words = line.trim().split("\\s+", 3);
			if (words.length == 3 && !words[0].startsWith("#")) {
				this.users.put(words[0], new String[] { words[1], words[2] });
			}
		}
	}
	
	/** Serves the admin commands on the channel, each as <code>prefix</code> plus its name. */
	public synchronized void start(String channelName, String prefix) {
		Map<String, UnaryOperator<NetServerMessage>> commands = new HashMap<>();
		for (String command : List.of("NewAdmin", "EndAdmin", "AutoRefresh", "ReloadUsers", "StopService",
			"GetServices", "GetSessions", "GetFiles")) {
			commands.put(prefix + command, request -> this.command(command, request));
		}
		this.channel = NetServerChannel.get(channelName);
		this.channel.open(commands);
	}
	
	public synchronized void stop() {
		this.channel.close();
	}
	
	/** @return the user names of the registered admins. */
	public synchronized List<String> admins() {
		return new ArrayList<>(this.admins.values());
	}
	
	private synchronized NetServerMessage command(String command, NetServerMessage request) {
		NetServerMessage reply = new NetServerMessage();
		reply.setLayout(request.getLayout());
		try {
			String adminId = command.equals("NewAdmin") ? null : request.getString("ADMINID");
			if (adminId != null && !this.admins.containsKey(adminId)) {
				throw new IllegalArgumentException("Unknown admin id: " + adminId);
			}
			switch (command) {
				case "NewAdmin":
					adminId = "ADM" + (++this.lastAdmin);
					this.admins.put(adminId, request.getString("USERNAME"));
					reply.setString("ADMINID", adminId);
					break;
				case "EndAdmin":
					this.admins.remove(adminId);
					this.autoRefresh.remove(adminId);
					break;
				case "AutoRefresh":
					if (request.getInteger("AUTOREFRESH") == 1) this.autoRefresh.add(adminId);
					else this.autoRefresh.remove(adminId);
					break;
				case "ReloadUsers":
					this.readUsers();
					for (Map<String, Object> service : this.services.items.values()) {
						String[] user = this.users.get(service.get("USERNAME"));
						if (user == null) continue;
						service.put("USERCODE", Integer.parseInt(user[0]));
						service.put("FULLNAME", user[1]);
						this.changed(this.services, service, 1);
					}
					break;
				case "StopService":
					String serviceId = request.getString("SERVICEID");
					if (!serviceId.equals("*")) this.remove(this.services, serviceId);
					else for (String id : new ArrayList<>(this.services.items.keySet())) this.remove(this.services, id);
					break;
				case "GetServices":
					this.page(this.services, request, reply);
					break;
				case "GetSessions":
					this.page(this.sessions, request, reply);
					break;
				default:
					this.page(this.files, request, reply);
			}
			reply.setReplyCode(SUCCESS);
		} catch (Exception e) {
			reply.setReplyCode(REFUSED);
			reply.setData(e.getMessage());
		}
		return reply;
	}
	
	/** Puts in the reply the page of items that starts at the request's LAST* (1 is the first item). */
	private void page(Kind kind, NetServerMessage request, NetServerMessage reply) {
		List<Map<String, Object>> items = new ArrayList<>(kind.items.values());
		int start = request.getInteger(kind.last) - 1;
		reply.setOccurs(kind.group, PAGE);
		for (int i = 0; i < PAGE && start + i < items.size(); i++) {
			for (Map.Entry<String, Object> field : items.get(start + i).entrySet()) {
				reply.set(kind.group, i, field.getKey(), field.getValue());
			}
		}
		reply.setInteger(kind.last, start + PAGE < items.size() ? start + PAGE + 1 : 0);
	}
	
	/** Sends the changed item, with LAST* 1 (added or changed) or 2 (removed), to each admin whose auto refresh is on. */
	private void changed(Kind kind, Map<String, Object> item, int last) {
		Map<String, Object> fields = new HashMap<>(item);
		fields.put(kind.last, last);
		this.multicast(this.autoRefresh, kind.layout, fields);
	}
	
	private void multicast(Set<String> adminIds, String layout, Map<String, Object> fields) {
		for (String adminId : adminIds) {
			NetServerMessage message = new NetServerMessage();
			message.setLayout(new Layout(layout));
			fields.forEach((name, value) -> {
				if (value instanceof Integer) message.setInteger(name, (Integer) value);
				else message.setString(name, (String) value);
			});
			this.channel.multicast(adminId, message);
		}
	}
	
	/** Adds or changes the item with these fields, started now. */
	private void put(Kind kind, Map<String, Object> fields) {
		Map<String, Object> item = new HashMap<>(fields);
		item.put("STARTDATE", LocalDateTime.now().format(DATES));
		kind.items.put((String) fields.get(kind.id), item);
		this.changed(kind, item, 1);
	}
	
	private Map<String, Object> get(Kind kind, String id) {
		Map<String, Object> item = kind.items.get(id);
		if (item == null) throw new IllegalArgumentException("Unknown " + kind.id + ": " + id);
		return item;
	}
	
	private Map<String, Object> remove(Kind kind, String id) {
		Map<String, Object> item = this.get(kind, id);
		kind.items.remove(id);
		this.changed(kind, Map.of(kind.id, id), 2);
		return item;
	}
	
	/** A conversation's FILECOUNT is the number of its transfers under way. */
	private int fileCount(String sessionId) {
		return (int) this.files.items.values().stream().filter(f -> f.get("SESSIONID").equals(sessionId)).count();
	}
	
	private void countFiles(String sessionId) {
		Map<String, Object> session = this.sessions.items.get(sessionId);
		if (session == null) return;
		session.put("FILECOUNT", this.fileCount(sessionId));
		this.changed(this.sessions, session, 1);
	}
	
	/**
	 * Takes one client-event line (see {@link #USAGE}).
	 * @return "ok", or what is wrong with the line.
	 */
	public synchronized String accept(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
				case "login": {
					String[] user = this.users.get(words[2]);
					if (user == null) throw new IllegalArgumentException("Unknown user: " + words[2]);
					this.put(this.services, Map.of("SERVICEID", words[1], "USERNAME", words[2], "USERCODE", Integer.parseInt(user[0]),
						"TERMINAL", words[3], "HOSTNAME", words[4], "FULLNAME", user[1], "USERSTATE", Integer.parseInt(words[5])));
					break;
				}
				case "logout":
					this.remove(this.services, words[1]);
					break;
				case "chat": {
					List<String> names = new ArrayList<>();
					for (String serviceId : Arrays.copyOfRange(words, 2, words.length)) {
						names.add((String) this.get(this.services, serviceId).get("USERNAME"));
					}
					if (names.isEmpty()) throw new IllegalArgumentException("No members");
					this.put(this.sessions, Map.of("SESSIONID", words[1], "FILECOUNT", this.fileCount(words[1]),
						"MEMCOUNT", names.size(), "MEMNAMES", String.join(", ", names)));
					break;
				}
				case "hangup":
					this.remove(this.sessions, words[1]);
					break;
				case "send": {
					this.get(this.sessions, words[2]);
					this.put(this.files, Map.of("FILEID", words[1], "SESSIONID", words[2], "FILENAME", line.trim().split("\\s+", 5)[4],
						"FILESIZE", Integer.parseInt(words[3])));
					this.countFiles(words[2]);
					break;
				}
				case "done":
					this.countFiles((String) this.remove(this.files, words[1]).get("SESSIONID"));
					break;
				case "notice":
					this.multicast(this.admins.keySet(), "IMA_ASYNCMESSAGE", Map.of("SEVERITY", Integer.parseInt(words[1]),
						"MESSAGE", line.trim().split("\\s+", 3)[2]));
					break;
				case "shutdown":
					this.multicast(this.admins.keySet(), "IMA_ENDADMIN", Map.of());
					this.admins.clear();
					this.autoRefresh.clear();
					this.stop();
					break;
				default:
					throw new IllegalArgumentException("Unknown event: " + words[0]);
			}
			return "ok";
		} catch (IndexOutOfBoundsException e) {
			return "missing arguments; " + USAGE;
		} catch (RuntimeException e) {
			return "error: " + e.getMessage();
		}
	}
	
}
