// Stand-in for the app's SOAP web service: Measurement.asmx (weight and body composition).
package stubserver;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

final class MeasurementOps {
	/** The columns SyncMRecord and GetWeightRecordV6 send for a weight record. */
	static final String[] JSON = { "CreateDate", "Weight", "BodyFat", "Waistline", "Buttocks", "RateOfBone", "SoftLeanMass",
			"TotalBodyWater", "MeasurementId", "BMR", "VisceralFat", "Status", "autoMeasure", "LastUpdate" };

	static void register(StubServer s) {
		s.op("Measurement", "GetBeginingData", c -> values(c, "Ft"));
		s.recordKind("weights", x -> x.rows(a -> a.weights));
		s.op("Measurement", "GetTargetData", c -> values(c, "Tg"));
		// 0 and the new record's serverId, 2 bad credentials, 1 no measure date.
		s.op("Measurement", "AddRecord_L10N", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : Rows.time(c.p("measureDate")).isEmpty() ? "1" : "0";
			if (!c.result.equals("0"))
				return;
			Map<String, String> w = new HashMap<>();
			w.put("MeasurementId", Rows.nextId());
			for (String k : new String[] { "Impedance", "MacAddress", "DeviceType", "place" })
				w.put(k, c.p(k));
			a.weights.add(write(a, w, c));
			c.out("serverId", w.get("MeasurementId"));
		});
		// 0 updated, 1 no such record of the member's, 2 bad credentials.
		s.op("Measurement", "UpdateRecordV3", c -> {
			Account a = c.auth();
			Map<String, String> w = a == null ? null : Rows.find(a.weights, "MeasurementId", c.p("WeightId"));
			c.result = a == null ? "2" : w == null || "D".equals(w.get("Status")) || Rows.time(c.p("measureDate")).isEmpty() ? "1" : "0";
			if (c.result.equals("0"))
				write(a, w, c);
		});
		// Marks the record deleted (kept, so SyncMRecord hands the delete on): 0, 1 no such record, 2 bad credentials.
		s.op("Measurement", "DeleteRecordV2", c -> {
			Account a = c.auth();
			Map<String, String> w = a == null ? null : Rows.find(a.weights, "MeasurementId", c.p("MServerId"));
			c.result = a == null ? "2" : w == null ? "1" : "0";
			if (w != null) {
				w.put("Status", "D");
				w.put("LastUpdate", Rows.now());
				w.put("version", String.valueOf(++a.weightVersion));
			}
		});
		s.op("Measurement", "GetMRecordVersion", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a != null)
				c.out("Version", a.weightVersion);
		});
		// The number of records changed after the version sent ("" means all), and a guess of the seconds a sync takes.
		s.op("Measurement", "GetMRecordCountByVersion", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a != null) {
				int n = changed(a, c.p("version")).size();
				c.out("jsonMCount", n).out("jsonMCost", String.format("%.2f", Math.max(1, n * 0.05)));
			}
		});
		// The weight summary as positional HTML (see wgt_main): 0, 4 without a plan, 2 bad credentials.
		s.op("Measurement", "GetMeasureInfo", c -> {
			Account a = c.auth();
			c.out("measureInfo", a == null || a.plan == null ? "" : summary(a));
			c.result = a == null ? "2" : a.plan == null ? "4" : "0";
		});
	}

	/** The plan's first (Ft) or target (Tg) weight, body fat (a fraction), waistline and buttocks; 0 without a plan. */
	private static void values(StubServer.Call c, String prefix) {
		Account a = c.auth();
		c.result = a == null ? "2" : "0";
		if (a == null)
			return;
		for (String k : new String[] { "Weight", "BodyFat", "Waistline", "Buttocks" }) {
			String v = a.plan == null ? null : a.plan.get(prefix + k);
			c.out(Character.toLowerCase(k.charAt(0)) + k.substring(1), v == null || v.isEmpty() ? "0" : v);
		}
	}

	/** Puts the measurement the call sends into w, with the next row version, and returns it. */
	private static Map<String, String> write(Account a, Map<String, String> w, StubServer.Call c) {
		w.put("CreateDate", Rows.time(c.p("measureDate")));
		String[][] cols = { { "Weight", "weight" }, { "Waistline", "waistline" }, { "Buttocks", "buttocks" }, { "RateOfBone", "RateOfBone" },
				{ "SoftLeanMass", "SoftLeanMass" }, { "BMR", "BMR" }, { "VisceralFat", "VisceralFat" }, { "PhysicalAge", "PhysicalAge" },
				{ "autoMeasure", "autoMeasure" } };
		for (String[] k : cols)
			w.put(k[0], c.p(k[1]));
		w.put("BodyFat", Rows.fraction(c.p("bodyFat")));
		w.put("TotalBodyWater", Rows.fraction(c.p("TotalBodyWater")));
		w.put("Status", "A");
		w.put("LastUpdate", Rows.now());
		w.put("version", String.valueOf(++a.weightVersion));
		return w;
	}

	/** The member's weight records changed after version, oldest change first. */
	static List<Map<String, String>> changed(Account a, String version) {
		return Rows.changed(a.weights, version);
	}

	/** The member's live weight records, the earliest measured first. */
	static List<Map<String, String>> live(Account a) {
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> w : a.weights)
			if (!"D".equals(w.get("Status")))
				r.add(w);
		r.sort((x, y) -> x.get("CreateDate").compareTo(y.get("CreateDate")));
		return r;
	}

	/** Cells 1-15: the plan day and week, the days with a record, then weight, body fat %, waistline and buttocks now and their change since the first record. */
	private static String summary(Account a) {
		List<Map<String, String>> l = live(a);
		LocalDate start;
		try {
			start = LocalDate.parse(a.plan.get("StartDate").substring(0, 10).replace('/', '-'));
		} catch (RuntimeException e) {
			start = LocalDate.now();
		}
		long day = ChronoUnit.DAYS.between(start, LocalDate.now()) + 1;
		HashSet<String> days = new HashSet<>();
		for (Map<String, String> w : l)
			days.add(w.get("CreateDate").substring(0, 10));
		StringBuilder b = new StringBuilder("<table><tr><td>.</td><td>.</td><td><span>" + day + "</span> days (week <span>-</span><span>"
				+ ((day - 1) / 7 + 1) + "</span>)</td><td>.</td><td>.</td><td>.</td><td><span>" + days.size() + "</span></td>");
		String[][] cols = { { "Weight", "FtWeight" }, { "BodyFat", "FtBodyFat" }, { "Waistline", "FtWaistline" }, { "Buttocks", "FtButtocks" } };
		for (String[] k : cols) {
			double first = num(l.isEmpty() ? a.plan.get(k[1]) : l.get(0).get(k[0])), now = l.isEmpty() ? first : num(l.get(l.size() - 1).get(k[0]));
			double f = k[0].equals("BodyFat") ? 100 : 1;
			b.append("<td>.</td><td><span>").append(String.format("%.1f", now * f)).append("</span>(<span>")
					.append(String.format("%+.1f", (now - first) * f)).append("</span>)</td>");
		}
		return b.append("</tr></table>").toString();
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
