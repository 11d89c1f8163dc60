// Stand-in for the app's SOAP web service: ECG.asmx (the heart-rhythm module's records and breathing trainings).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EcgOps {
	/** The columns a heart-rhythm record is sent with (SyncECGHRRecord, GetECGHRRecordByDate). */
	private static final String[] HR = { "ECGHRId", "RecordTime", "Heartbeat", "Pressure", "VitalityAge", "EmoIndex", "MacAddress", "Memo", "Status" };
	/** The columns a breathing training is sent with (GetECGBreathRecord). */
	private static final String[] BREATH = { "ECGBreathId", "RecordTime", "RecordLevel", "TrainingTime", "AvgHR", "MaxHR", "MinHR", "MacAddress",
			"Memo", "Status" };

	/** Heart-rhythm records and breathing trainings by lower-cased account name, oldest first. */
	private final Map<String, List<Map<String, String>>> hr = new HashMap<>(), breath = new HashMap<>();
	/** The row version the latest heart-rhythm change of an account got; 0 before any. */
	private final Map<String, Integer> version = new HashMap<>();

	static void register(StubServer s) {
		EcgOps e = new EcgOps();
		// 0 and the new record's ServerId, 1 no record time, 2 bad credentials (ServerId 0 then).
		s.op("ECG", "AddECGHRRecord", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : Rows.time(c.p("RecordTime")).isEmpty() ? "1" : "0";
			Map<String, String> r = new HashMap<>();
			r.put("ECGHRId", c.result.equals("0") ? Rows.nextId() : "0");
			c.out("ServerId", r.get("ECGHRId"));
			if (c.result.equals("0")) {
				r.put("MacAddress", c.p("MacAddress"));
				e.rows(e.hr, a).add(e.writeHR(a, r, c, "A"));
			}
		});
		// 0 updated, 1 no such record of the member's (or no record time), 2 bad credentials.
		s.op("ECG", "UpdateECGHRRecord", c -> {
			Account a = c.auth();
			Map<String, String> r = a == null ? null : Rows.find(e.rows(e.hr, a), "ECGHRId", c.p("ECGHRId"));
			c.result = a == null ? "2" : r == null || Rows.time(c.p("RecordTime")).isEmpty() ? "1" : "0";
			if (c.result.equals("0"))
				e.writeHR(a, r, c, "U");
		});
		s.op("ECG", "GetECGHRRecordVersion", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			c.out("Version", a == null ? 0 : e.version(a));
		});
		// The number of records changed after Version ("" means all), and a guess of the seconds a download takes.
		s.op("ECG", "GetECGHRRecordCountByVersion", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a != null)
				count(c, "jsonECGHR", Rows.changed(e.rows(e.hr, a), c.p("Version")).size());
		});
		// The records changed after Version under the account's current version.
		s.op("ECG", "SyncECGHRRecord", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			c.out("jsonSyncECGHR", a == null ? "[]"
					: "[{\"Maxversion\":\"" + e.version(a) + "\",\"jsonECGHR\":" + Rows.json(Rows.changed(e.rows(e.hr, a), c.p("Version")), HR) + "}]");
		});
		s.op("ECG", "GetECGHRRecordCountByDate", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a != null)
				count(c, "jsonECGHR", Rows.inRange(e.rows(e.hr, a), c, "ECGHRId").size());
		});
		s.op("ECG", "GetECGHRRecordByDate", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			c.out("jsonECGHR", a == null ? "[]" : Rows.json(Rows.inRange(e.rows(e.hr, a), c, "ECGHRId"), HR));
		});
		// 0 and the new training's ServerId, 1 no record time, 2 bad credentials (ServerId 0 then).
		s.op("ECG", "AddECGBreathRecord", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : Rows.time(c.p("RecordTime")).isEmpty() ? "1" : "0";
			Map<String, String> r = new HashMap<>();
			r.put("ECGBreathId", c.result.equals("0") ? Rows.nextId() : "0");
			c.out("ServerId", r.get("ECGBreathId"));
			if (!c.result.equals("0"))
				return;
			r.put("RecordTime", Rows.time(c.p("RecordTime")));
			for (String k : Arrays.copyOfRange(BREATH, 2, 9))
				r.put(k, c.p(k));
			r.put("Status", "A");
			e.rows(e.breath, a).add(r);
		});
		s.op("ECG", "GetECGBreathRecordCountByDate", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a != null)
				count(c, "jsonECGBreath", Rows.inRange(e.rows(e.breath, a), c, "ECGBreathId").size());
		});
		s.op("ECG", "GetECGBreathRecord", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			c.out("jsonECGBreath", a == null ? "[]" : Rows.json(Rows.inRange(e.rows(e.breath, a), c, "ECGBreathId"), BREATH));
		});
	}

	private List<Map<String, String>> rows(Map<String, List<Map<String, String>>> store, Account a) {
		return store.computeIfAbsent(a.name.toLowerCase(), k -> new ArrayList<>());
	}

	private int version(Account a) {
		return version.getOrDefault(a.name.toLowerCase(), 0);
	}

	/** Puts the heart-rhythm record the call sends into r with the given status and the account's next row version; returns r. */
	private Map<String, String> writeHR(Account a, Map<String, String> r, StubServer.Call c, String status) {
		r.put("RecordTime", Rows.time(c.p("RecordTime")));
		for (String k : new String[] { "Heartbeat", "Pressure", "VitalityAge", "EmoIndex", "Memo" })
			r.put(k, c.p(k));
		r.put("Status", status);
		int v = version(a) + 1;
		version.put(a.name.toLowerCase(), v);
		r.put("version", String.valueOf(v));
		return r;
	}

	/** The count out-parameter prefix+"Count" and the seconds a download of n rows takes, prefix+"Cost". */
	private static void count(StubServer.Call c, String prefix, int n) {
		c.out(prefix + "Count", n).out(prefix + "Cost", String.valueOf(Math.max(1, n * 0.05)));
	}
}
