package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's state: named tables of records (JSON objects), started from
 * stubs/server/data.json (-Dstub.data), plus sessions and uploaded files. Kept in memory.
 */
public final class Store {
	static final String SESSION_COOKIE = "sid";
	final Map<String, List<Map<String, Object>>> tables;
	final Map<String, Object> sessions = new HashMap<>();
	/** The user of the last sign-in (see {@link Call#user()}). */
	Object lastUid;
	/** Uploaded files by their path on the file host. */
	public final Map<String, byte[]> files = new HashMap<>();
	private long nextId = 100000;

	private Store(Map<String, List<Map<String, Object>>> tables) {
		this.tables = tables;
	}

	static Store load() throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty("stub.data", "stubs/server/data.json")), StandardCharsets.UTF_8)) {
			Map<String, List<Map<String, Object>>> tables = StubServer.gson.fromJson(in,
					new TypeToken<LinkedHashMap<String, List<Map<String, Object>>>>() {}.getType());
			return new Store(tables);
		}
	}

	/** Goes back to the data file's state: each test starts from it. */
	public synchronized void reset() throws Exception {
		Store fresh = load();
		tables.clear();
		tables.putAll(fresh.tables);
		sessions.clear();
		files.clear();
	}

	public List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The records of a table whose field equals the value (numbers compared by value). */
	public List<Map<String, Object>> where(String table, String field, Object value) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> row : table(table))
			if (same(row.get(field), value))
				found.add(row);
		return found;
	}

	public Map<String, Object> first(String table, String field, Object value) {
		List<Map<String, Object>> found = where(table, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	public Map<String, Object> user(long uid) {
		return first("users", "uid", uid);
	}

	/** Adds a record with a new id under the given key and returns it. */
	public Map<String, Object> insert(String table, String idKey, Map<String, Object> row) {
		row.put(idKey, nextId++);
		table(table).add(row);
		return row;
	}

	public long newId() {
		return nextId++;
	}

	static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number)
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		if (a instanceof Number || b instanceof Number)
			return String.valueOf(a instanceof Double && ((Double) a) == Math.rint((Double) a) ? (Object) ((Double) a).longValue() : a)
					.equals(String.valueOf(b instanceof Double && ((Double) b) == Math.rint((Double) b) ? (Object) ((Double) b).longValue() : b));
		return a != null && a.equals(b);
	}
}
