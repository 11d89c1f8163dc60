// Stand-in for the app's SOAP web service: helpers for the measurement rows it keeps (weights, blood pressure, glucose).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class Rows {
	private static final AtomicInteger ids = new AtomicInteger();

	/** A new server id, unique among all rows. */
	static String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A client time ("2015-03-04T08:30", "2015/03/04 08:30:15", ...) as "yyyy-MM-dd HH:mm:ss"; "" when it is not one. */
	static String time(String t) {
		t = t.replace('T', ' ').replace('/', '-');
		if (!t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"))
			return "";
		return t.length() < 19 ? t.substring(0, 16) + ":00" : t.substring(0, 19);
	}

	/** A percentage the client sends ("23.5") as the fraction the service keeps (0.235); a value of 1 or less is already one. */
	static String fraction(String v) {
		try {
			double d = Double.parseDouble(v);
			return String.valueOf(d > 1 ? Math.round(d * 100) / 10000.0 : d);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** The row of rows whose column key holds id, or null. */
	static Map<String, String> find(List<Map<String, String>> rows, String key, String id) {
		for (Map<String, String> r : rows)
			if (!id.isEmpty() && id.equals(r.get(key)))
				return r;
		return null;
	}

	/** rows as a JSON array of objects with the given columns, every value a string ("" for none). */
	static String json(List<Map<String, String>> rows, String... keys) {
		StringBuilder b = new StringBuilder("[");
		for (Map<String, String> r : rows) {
			b.append(b.length() > 1 ? ",{" : "{");
			for (int i = 0; i < keys.length; i++) {
				String v = r.get(keys[i]) == null ? "" : r.get(keys[i]);
				b.append(i > 0 ? "," : "").append('"').append(keys[i]).append("\":\"")
						.append(v.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append('"');
			}
			b.append('}');
		}
		return b.append(']').toString();
	}

	/** The rows whose "version" column is greater than version ("" or not a number: all), oldest change first. */
	static List<Map<String, String>> changed(List<Map<String, String>> rows, String version) {
		int v;
		try {
			v = version.isEmpty() ? 0 : Integer.parseInt(version);
		} catch (NumberFormatException e) {
			v = 0;
		}
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> w : rows)
			if (Integer.parseInt(w.get("version")) > v)
				r.add(w);
		r.sort((x, y) -> Integer.parseInt(x.get("version")) - Integer.parseInt(y.get("version")));
		return r;
	}

	/** The rows recorded from StartDate up to (not at) EndDate (none: no end) whose idColumn the phone does not list in strId (comma-separated). */
	static List<Map<String, String>> inRange(List<Map<String, String>> rows, StubServer.Call c, String idColumn) {
		String from = time(c.p("StartDate")), to = time(c.p("EndDate"));
		List<String> known = Arrays.asList(c.p("strId").split(","));
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> x : rows)
			if (x.get("RecordTime").compareTo(from) >= 0 && (to.isEmpty() || x.get("RecordTime").compareTo(to) < 0) && !known.contains(x.get(idColumn)))
				r.add(x);
		return r;
	}
}
