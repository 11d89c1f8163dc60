// Stand-in for the app's SOAP web service: Temperature.asmx (the body temperature module's readings).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TemperatureOps {
	/** The columns GetTRRecordByDate and SyncTRRecord send for a reading. */
	private static final String[] JSON = { "TRId", "RecordTime", "Degrees", "MeasureType", "MeasureUnit", "autoMeasure", "Memo", "Status" };

	/** Each member's readings (by account name), oldest first, each its columns and its row version. */
	private final Map<String, List<Map<String, String>>> readings = new HashMap<>();
	/** The row version each member's latest change got; 0 before any. */
	private final Map<String, Integer> versions = new HashMap<>();

	static void register(StubServer s) {
		TemperatureOps t = new TemperatureOps();
		// 0 and the new reading's serverId, 1 no record time (serverId 0), 2 bad credentials (serverId 0).
		s.op("Temperature", "AddRecordV2", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : Rows.time(c.p("recordTime")).isEmpty() ? "1" : "0";
			Map<String, String> r = new HashMap<>();
			if (c.result.equals("0")) {
				r.put("TRId", Rows.nextId());
				r.put("MacAddress", c.p("MacAddress"));
				r.put("DeviceType", c.p("DeviceType"));
				t.list(a).add(t.write(a, r, c, "A"));
			}
			c.out("serverId", c.result.equals("0") ? r.get("TRId") : "0");
		});
		// 0 updated, 1 no such reading of the member's (or no record time), 2 bad credentials.
		s.op("Temperature", "UpdateRecordV2", c -> {
			Account a = c.auth();
			Map<String, String> r = a == null ? null : Rows.find(t.list(a), "TRId", c.p("serverId"));
			c.result = a == null ? "2" : r == null || Rows.time(c.p("recordTime")).isEmpty() ? "1" : "0";
			if (c.result.equals("0"))
				t.write(a, r, c, "U");
		});
		// The readings measured from StartDate up to (not at) EndDate whose TRId is not in strId.
		s.op("Temperature", "GetTRRecordByDate", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			c.out("jsonTR", Rows.json(a == null ? new ArrayList<>() : Rows.inRange(t.list(a), c, "TRId"), JSON));
		});
		s.op("Temperature", "GetTRecordCountByDate", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a != null)
				count(c, Rows.inRange(t.list(a), c, "TRId").size());
		});
		s.op("Temperature", "GetTRecordVersion", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a != null)
				c.out("Version", t.version(a));
		});
		// The number of readings changed after the version sent ("" means all).
		s.op("Temperature", "GetTRecordCountByVersion", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a != null)
				count(c, Rows.changed(t.list(a), c.p("version")).size());
		});
		// The readings changed after Version, oldest change first, with the newest version.
		s.op("Temperature", "SyncTRRecord", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			c.out("jsonSyncTR", a == null ? "[]"
					: "[{\"Maxversion\":\"" + t.version(a) + "\",\"jsonTR\":" + Rows.json(Rows.changed(t.list(a), c.p("Version")), JSON) + "}]");
		});
	}

	/** A count and a guess of the seconds its download takes. */
	private static void count(StubServer.Call c, int n) {
		c.out("jsonTCount", n).out("jsonTCost", String.format("%.2f", Math.max(1, n * 0.05)));
	}

	private List<Map<String, String>> list(Account a) {
		return readings.computeIfAbsent(a.name, k -> new ArrayList<>());
	}

	private int version(Account a) {
		return versions.getOrDefault(a.name, 0);
	}

	/** Puts the reading the call sends into r with the status and the member's next row version, and returns it. */
	private Map<String, String> write(Account a, Map<String, String> r, StubServer.Call c, String status) {
		r.put("RecordTime", Rows.time(c.p("recordTime")));
		r.put("Degrees", c.p("Degrees").replace(',', '.'));
		r.put("MeasureType", c.p("MeasureType"));
		r.put("MeasureUnit", c.p("MeasureUnit"));
		r.put("autoMeasure", c.p("autoMeasure"));
		r.put("Memo", c.p("memo"));
		r.put("Status", status);
		versions.put(a.name, version(a) + 1);
		r.put("version", String.valueOf(version(a)));
		return r;
	}
}
