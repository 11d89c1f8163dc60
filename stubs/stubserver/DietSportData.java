// Stand-in for the app's SOAP web service: the meals, dietitian comments and manual sport records it stores, per member.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DietSportData {
	/** Downloads cover this many days back, as the app keeps them. */
	static final int WINDOW_DAYS = 90;

	static final class Meal {
		int id, type, commentId = -1;
		/** date yyyy/MM/dd, time HH:mm:ss, updateTime yyyy-MM-dd HH:mm:ss ("" until the app sends one), foods as the app's FoodDataBase text. */
		String date, time, memo = "", updateTime = "", foods = "";
		final String[] img = new String[9];
	}

	static final class Comment {
		int id;
		String date, name, text, content, mealIds;
	}

	static final class Sport {
		int id, minutes, steps, calorie;
		/** time yyyy/MM/dd HH:mm:ss */
		String type, typeName, memo, time, distance, auto;
		final String[] img = new String[9];
	}

	private int nextId = 1;
	private final Map<String, List<Meal>> meals = new HashMap<>();
	private final Map<String, List<Comment>> comments = new HashMap<>();
	private final Map<String, List<Sport>> sports = new HashMap<>();

	int id() {
		return nextId++;
	}

	List<Meal> meals(Account a) {
		return meals.computeIfAbsent(a.name.toLowerCase(), k -> new ArrayList<>());
	}

	List<Comment> comments(Account a) {
		return comments.computeIfAbsent(a.name.toLowerCase(), k -> new ArrayList<>());
	}

	List<Sport> sports(Account a) {
		return sports.computeIfAbsent(a.name.toLowerCase(), k -> new ArrayList<>());
	}

	static <T> T byId(List<T> l, String id, java.util.function.ToIntFunction<T> f) {
		for (T t : l)
			if (String.valueOf(f.applyAsInt(t)).equals(id.trim()))
				return t;
		return null;
	}

	/** The nine images img1..img9 of a request, base64 without line breaks ("" for absent ones). */
	static void images(StubServer.Call c, String[] img) {
		for (int i = 0; i < 9; i++)
			img[i] = c.p("img" + (i + 1)).replaceAll("\\s", "");
	}

	/** "yyyy-MM-ddTHH:mm[:ss]" (or with a space or slashes) as {yyyy/MM/dd, HH:mm:ss}. */
	static String[] dateTime(String s) {
		String[] p = s.trim().replace('T', ' ').replace('-', '/').split("\\s+");
		if (p.length < 2 || !p[0].matches("\\d{4}/\\d{1,2}/\\d{1,2}") || !p[1].matches("\\d{1,2}:\\d{2}(:\\d{2}(\\.\\d+)?)?"))
			throw new IllegalArgumentException("bad date and time " + s);
		String[] d = p[0].split("/"), t = p[1].split("[:.]");
		return new String[] { String.format("%s/%02d/%02d", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2])),
				String.format("%02d:%02d:%02d", Integer.parseInt(t[0]), Integer.parseInt(t[1]), t.length > 2 ? Integer.parseInt(t[2]) : 0) };
	}

	/** True for a day (yyyy/MM/dd) inside the download window. */
	static boolean recent(String day) {
		return day.compareTo(format(daysAgo(WINDOW_DAYS), "yyyy/MM/dd")) >= 0;
	}

	static Date daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		return c.getTime();
	}

	static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(d);
	}

	/** A date in "yyyy/MM/dd", "yyyy-MM-dd" or with a time after it; null when unreadable. */
	static Date parseDay(String s) {
		try {
			return new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(s.trim().replace('-', '/').split("[ T]")[0]);
		} catch (Exception e) {
			return null;
		}
	}

	/** Pairs of name and value as a JSON object; values are sent as strings. */
	static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i > 0 ? "," : "").append(quote(kv[i])).append(':').append(quote(kv[i + 1] == null ? "" : kv[i + 1]));
		return sb.append('}').toString();
	}

	private static String quote(Object o) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : String.valueOf(o).toCharArray())
			if (ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if (ch < 0x20)
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		return sb.append('"').toString();
	}

	/** Rows of columns as an escaped-text XML document: root NewDataSet, one element per row. */
	static String xml(String row, List<Map<String, Object>> rows) {
		StringBuilder x = new StringBuilder("<NewDataSet>");
		for (Map<String, Object> r : rows) {
			x.append('<').append(row).append('>');
			for (Map.Entry<String, Object> e : r.entrySet())
				x.append('<').append(e.getKey()).append('>').append(StubServer.esc(String.valueOf(e.getValue()))).append("</").append(e.getKey()).append('>');
			x.append("</").append(row).append('>');
		}
		return x.append("</NewDataSet>").toString();
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
