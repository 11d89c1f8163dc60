// Stand-in for the app's SOAP web service: HistoryRecord.asmx (downloads of what the measurement uploads stored).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class HistoryRecordOps {
	static void register(StubServer s) {
		// The weight records changed after the version sent, as one group with the highest version among them
		// (the member's current one when none changed); 1 bad credentials. jsonSyncM is always sent.
		s.op("HistoryRecord", "SyncMRecord", c -> {
			Account a = c.auth();
			c.result = a == null ? "1" : "0";
			List<Map<String, String>> l = a == null ? new ArrayList<>() : MeasurementOps.changed(a, c.p("version"));
			String max = l.isEmpty() ? String.valueOf(a == null ? 0 : a.weightVersion) : l.get(l.size() - 1).get("version");
			c.out("jsonSyncM", a == null ? "[]" : "[{\"Maxversion\":\"" + max + "\",\"jsonWeight\":" + Rows.json(l, MeasurementOps.JSON) + "}]");
		});
		// The weight records measured between StartDate and EndDate; 1 bad credentials.
		s.op("HistoryRecord", "GetWeightRecordV6", c -> {
			Account a = c.auth();
			c.result = a == null ? "1" : "0";
			List<Map<String, String>> l = new ArrayList<>();
			String from = Rows.time(c.p("StartDate")), to = Rows.time(c.p("EndDate"));
			for (Map<String, String> w : a == null ? l : a.weights)
				if (w.get("CreateDate").compareTo(from) >= 0 && (to.isEmpty() || w.get("CreateDate").compareTo(to) <= 0))
					l.add(w);
			c.out("jsonWeight", Rows.json(l, MeasurementOps.JSON));
		});
		// The readings whose ids are not in strId (those the phone has already); 1 bad credentials.
		s.op("HistoryRecord", "GetBloodRecordV2", c -> {
			Account a = c.auth();
			c.result = a == null ? "1" : "0";
			c.out("jsonBlood", Rows.json(missing(a, a == null ? null : a.pressures, "BloodPressureID", c.p("strId")), "RecordTime",
					"Systolic", "Diastolic", "Pulse", "Memo", "BloodPressureID", "irregularPulseDetectionFlag"));
		});
		s.op("HistoryRecord", "GetSugarRecord", c -> {
			Account a = c.auth();
			c.result = a == null ? "1" : "0";
			c.out("jsonSugar", Rows.json(missing(a, a == null ? null : a.sugars, "BloodSugarID", c.p("strId")), "RecordTime", "BSType#",
					"Consistency", "Memo", "BloodSugarID"));
		});
	}

	/** The rows whose id is not listed in ids, with RecordTime as the phone keeps it ("yyyy/MM/dd HH:mm:ss"). */
	private static List<Map<String, String>> missing(Account a, List<Map<String, String>> rows, String key, String ids) {
		List<Map<String, String>> l = new ArrayList<>();
		List<String> have = Arrays.asList(ids.split("\\s*,\\s*"));
		for (Map<String, String> r : a == null ? l : rows)
			if (!have.contains(r.get(key))) {
				Map<String, String> x = new HashMap<>(r);
				x.put("RecordTime", r.get("RecordTime").replace('-', '/'));
				l.add(x);
			}
		return l;
	}
}
