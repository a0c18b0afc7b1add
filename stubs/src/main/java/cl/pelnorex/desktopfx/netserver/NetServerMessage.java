// Stand-in for the desktop framework (the host), which no registry serves: a NetServer message, a
// layout with named fields and repeated groups, and a reply's code and data.
package cl.pelnorex.desktopfx.netserver;

import cl.pelnorex.desktopfx.layout.Layout;

import java.util.HashMap;
import java.util.Map;

public final class NetServerMessage {
	
	private final Map<String, Object> values = new HashMap<>();
	private final Map<String, Integer> occurs = new HashMap<>();
	private Layout layout;
	private int replyCode;
	private String data;
	
	public Layout getLayout() {
		return this.layout;
	}
	
	public void setLayout(Layout layout) {
		this.layout = layout;
	}
	
	public void setString(String name, String value) {
		this.values.put(name, value);
	}
	
	public void setInteger(String name, int value) {
		this.values.put(name, value);
	}
	
	public String getString(String name) {
		return (String) this.get(name);
	}
	
	public int getInteger(String name) {
		return (Integer) this.get(name);
	}
	
	public String getString(String field, int i) {
		return this.getString(field + "[" + i + "]");
	}
	
	public int getInteger(String field, int i) {
		return this.getInteger(field + "[" + i + "]");
	}
	
	/** Sets a field of occurrence <code>i</code> of the group, which is then not null. */
	public void set(String group, int i, String field, Object value) {
		this.values.put(group + "[" + i + "]", Boolean.TRUE);
		this.values.put(field + "[" + i + "]", value);
	}
	
	public void setOccurs(String group, int count) {
		this.occurs.put(group, count);
	}
	
	public int getOccurs(String group) {
		return this.occurs.getOrDefault(group, 0);
	}
	
	public boolean isNull(String group, int i) {
		return !this.values.containsKey(group + "[" + i + "]");
	}
	
	public int getReplyCode() {
		return this.replyCode;
	}
	
	public void setReplyCode(int replyCode) {
		this.replyCode = replyCode;
	}
	
	public String getData() {
		return this.data;
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
	private Object get(String name) {
		if (!this.values.containsKey(name)) throw new IllegalArgumentException("No field " + name);
		return this.values.get(name);
	}
	
}
