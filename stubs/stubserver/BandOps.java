// Stand-in for the app's SOAP web service: the smart band's operations (SP.asmx bindings, HistoryRecord.asmx band downloads, Sport.asmx band records and targets, Sleep.asmx, HeartRate.asmx).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class BandOps {
	/** What a member's band and its uploads left on the server. */
	private static final class Store {
		/** The bound wristband (MacAddress, DeviceID, Type, FirmwareVersion, LastUpdated), or null. */
		Map<String, String> band;
		/** Sport targets (TargetFootSteps, RemindInterval, ...), or null before any upload. */
		Map<String, String> config;
		/** Pedometer bindings, hourly band sport rows, sleep records, raw A5 sleep blocks, heart-rate days. */
		final List<Map<String, String>> keys = new ArrayList<>(), rings = new ArrayList<>(), sleeps = new ArrayList<>(), raws = new ArrayList<>(),
				hearts = new ArrayList<>();
	}

	static void register(StubServer s) {
		Map<String, Store> stores = new HashMap<>();
		java.util.function.Function<Account, Store> st = a -> stores.computeIfAbsent(a.name.toLowerCase(), k -> new Store());

		// --- bindings. 0; 2 bad credentials; 1 a band with that MAC is bound already (the client then updates).
		s.op("SP", "AddWristbandInfoV2", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : boundTo(stores, c.p("MacAddress")) != null ? "1" : "0";
			if (c.result.equals("0"))
				st.apply(a).band = band(c, c.p("CreateDate"));
		});
		// Binds the band to the member, taking it from whoever had it.
		s.op("SP", "UpdateWristbandInfoV2", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : c.p("MacAddress").isEmpty() ? "3" : "0";
			c.out("Message", a == null ? "The account or password is wrong." : c.result.equals("3") ? "No band given." : "");
			if (a == null || c.result.equals("3"))
				return;
			Store old = boundTo(stores, c.p("MacAddress"));
			if (old != null)
				old.band = null;
			st.apply(a).band = band(c, c.p("LastUpdated"));
		});
		// 0; 2 bad credentials; 3 that band is not the member's.
		s.op("SP", "DeleteWristbandInfo", c -> {
			Account a = c.auth();
			Store x = a == null ? null : st.apply(a);
			c.result = a == null ? "2" : x.band == null || !x.band.get("MacAddress").equalsIgnoreCase(c.p("MacAddress")) ? "3" : "0";
			if (c.result.equals("0"))
				x.band = null;
		});
		s.op("SP", "AddUserKeyByUser", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a == null)
				return;
			List<Map<String, String>> keys = st.apply(a).keys;
			keys.remove(Rows.find(keys, "DeviceId", c.p("DeviceId")));
			keys.add(row("DeviceId", c.p("DeviceId"), "DeviceSN", c.p("DeviceSN"), "UserKey", c.p("UserKey"), "PasswordForApp", c.p("PasswordForApp"),
					"FirmwareVersion", "", "newLastUpdated", Rows.time(c.p("LastUpdated"))));
		});
		s.op("SP", "DeleteUserKeyByUser", c -> {
			Account a = c.auth();
			Map<String, String> k = a == null ? null : Rows.find(st.apply(a).keys, "DeviceId", c.p("DeviceId"));
			c.result = a == null ? "2" : k == null ? "3" : "0";
			if (k != null)
				st.apply(a).keys.remove(k);
		});
		// 0 and the band; 1 bad credentials; 5 none bound.
		s.op("HistoryRecord", "GetWristbandInfoV2", c -> {
			Account a = c.auth();
			Map<String, String> b = a == null ? null : st.apply(a).band;
			c.result = a == null ? "1" : b == null ? "5" : "0";
			c.out("jsonWristbandInfo", Rows.json(b == null ? new ArrayList<>() : Arrays.asList(b), "MacAddress", "DeviceID", "Type", "LastUpdated", "FirmwareVersion"));
		});
		// Every binding: the band (PasswordForApp "0") and the pedometers; 5 none.
		s.op("HistoryRecord", "GetNewUserKeyByUserV2", c -> {
			Account a = c.auth();
			List<Map<String, String>> l = new ArrayList<>();
			if (a != null) {
				Store x = st.apply(a);
				if (x.band != null)
					l.add(row("DeviceId", x.band.get("MacAddress"), "DeviceSN", "", "UserKey", "", "PasswordForApp", "0", "FirmwareVersion",
							x.band.get("FirmwareVersion"), "Type", x.band.get("Type"), "newLastUpdated", x.band.get("LastUpdated")));
				l.addAll(x.keys);
			}
			c.result = a == null ? "1" : l.isEmpty() ? "5" : "0";
			c.out("jsonCloudKeyData", Rows.json(l, "DeviceId", "DeviceSN", "UserKey", "PasswordForApp", "FirmwareVersion", "Type", "newLastUpdated"));
		});

		// --- sport targets. Stored by the upload, given back by the download (an empty list before any upload).
		s.op("Sport", "UploadAutoSportConfigRecord", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a != null)
				st.apply(a).config = row("TargetFootSteps", c.p("targetFootSteps"), "RemindInterval", c.p("remindInterval"), "RemindStartTime",
						c.p("remindStartTime"), "RemindEndTime", c.p("remindEndTime"), "RemindLED", c.p("remindLED"), "RemindShock", c.p("remindShock"),
						"SuccessiveMeasure", c.p("successiveMeasure"));
		});
		s.op("HistoryRecord", "GetSportConfigRecord", c -> {
			Account a = c.auth();
			Map<String, String> f = a == null ? null : st.apply(a).config;
			c.result = a == null ? "1" : "0";
			c.out("jsonSportConfig", Rows.json(f == null ? new ArrayList<>() : Arrays.asList(f), "TargetFootSteps", "RemindInterval", "RemindStartTime",
					"RemindEndTime", "RemindLED", "RemindShock", "SuccessiveMeasure"));
		});

		// --- band sport rows, one an hour: a new upload of the same hour replaces it.
		s.op("Sport", "AddRingRecords", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a == null)
				return;
			List<Map<String, String>> rings = st.apply(a).rings, stored = new ArrayList<>();
			JSONArray in = new JSONArray(c.p("recordData"));
			for (int i = 0; i < in.length(); i++) {
				JSONObject o = in.getJSONObject(i);
				String time = Rows.time(o.getString("recordTime"));
				Map<String, String> r = Rows.find(rings, "time", time);
				if (r == null)
					rings.add(r = row("ServerId", Rows.nextId(), "time", time));
				r.putAll(row("FootSteps", o.optString("footSteps"), "RunMinutes", o.optString("sportMinutes"), "Distance", o.optString("distance"),
						"Calorie", o.optString("calorie"), "Type", c.p("sportType"), "TypeName", c.p("sportType"), "AutoMeasure", c.p("autoMeasure"),
						"Remark", c.p("memo"), "RecordTime", time.replace('-', '/')));
				stored.add(row("recordTime", time.replace(' ', 'T'), "serverId", r.get("ServerId")));
				int day = 0;
				for (Map<String, String> x : rings)
					if (x.get("time").startsWith(time.substring(0, 10)))
						day += num(x.get("FootSteps"));
				a.steps.put(time.substring(0, 10).replace('-', '/'), day);
			}
			c.out("storedRecords", Rows.json(stored, "recordTime", "serverId"));
		});
		String[] sport = { "Type", "TypeName", "Remark", "Calorie", "RunMinutes", "RecordTime", "ServerId", "Distance", "FootSteps", "AutoMeasure" };
		s.op("HistoryRecord", "GetRingRecordCount", c -> {
			Account a = c.auth();
			c.result = a == null ? "1" : "0";
			c.out("jsonRingCount", a == null ? 0 : missing(st.apply(a).rings, "ServerId", c.p("strId"), "time", 90).size()).out("jsonRingCost", 0.5);
		});
		s.op("HistoryRecord", "GetSportImageRecordV3", c -> {
			Account a = c.auth();
			c.result = a == null ? "1" : "0";
			c.out("jsonSportImage", Rows.json(a == null ? new ArrayList<>() : missing(st.apply(a).rings, "ServerId", c.p("strId"), "time", 90), sport));
		});

		// --- sleep records (one per start time) and the raw A5 sleep blocks.
		String[] sleep = { "serverid", "startTime", "endTime", "deepMinutes", "lightMinutes", "awakeMinutes", "sleepRawData" };
		s.op("Sleep", "AddSleepRecordsV2", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a == null)
				return;
			List<Map<String, String>> l = st.apply(a).sleeps;
			Map<String, String> r = Rows.find(l, "startTime", Rows.time(c.p("startTime")));
			if (r == null)
				l.add(r = row("serverid", Rows.nextId(), "startTime", Rows.time(c.p("startTime"))));
			r.putAll(row("endTime", Rows.time(c.p("endTime")), "deepMinutes", c.p("deepMinutes"), "lightMinutes", c.p("lightMinutes"), "awakeMinutes",
					c.p("awakeMinutes"), "sleepRawData", c.p("sleepRawData")));
			c.out("serverId", r.get("serverid"));
		});
		s.op("Sleep", "GetSleepRecordCount", c -> {
			Account a = c.auth();
			c.result = a == null ? "1" : "0";
			c.out("sleepCount", a == null ? 0 : missing(st.apply(a).sleeps, "serverid", c.p("strId"), "startTime", 365).size()).out("sleepCost", 0.5);
		});
		s.op("Sleep", "GetSleepRecordsV2", c -> {
			Account a = c.auth();
			c.result = a == null ? "1" : "0";
			c.out("jsonSleep", Rows.json(a == null ? new ArrayList<>() : missing(st.apply(a).sleeps, "serverid", c.p("strId"), "startTime", 365), sleep));
		});
		s.op("Sleep", "AddOriginalSleepRecords", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a == null)
				return;
			Map<String, String> r = row("ServerId", Rows.nextId(), "Utc", c.p("Utc"), "OriginalSleepRecord", c.p("OriginalSleeps"));
			st.apply(a).raws.add(r);
			c.out("serverId", r.get("ServerId"));
		});
		s.op("Sleep", "GetOriginalSleepRecords", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			c.out("jsonOriginalSleep", Rows.json(a == null ? new ArrayList<>() : missing(st.apply(a).raws, "ServerId", c.p("strId"), null, 0), "ServerId", "Utc",
					"OriginalSleepRecord"));
		});
		s.op("Sleep", "DeleteOriginalSleepRecords", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a != null)
				st.apply(a).raws.removeIf(r -> Arrays.asList(c.p("serverId").split("\\s*,\\s*")).contains(r.get("ServerId")));
		});

		// --- heart-rate days. 0 and serverId; 5 (with the server's id) when the server's copy stands; 2 bad credentials.
		s.op("HeartRate", "AddHeartRateRecord", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a == null)
				return;
			List<Map<String, String>> l = st.apply(a).hearts;
			Map<String, String> r = Rows.find(l, "day", c.p("recordTime").substring(0, 10));
			if (r != null)
				c.result = "5";
			else
				l.add(r = row("ServerId", Rows.nextId(), "day", c.p("recordTime").substring(0, 10), "HR", c.p("HR"), "Remark", c.p("Remark"), "LastUpdated",
						Rows.time(c.p("LastUpdated"))));
			c.out("serverId", r.get("ServerId"));
		});
		s.op("HeartRate", "UpdateHeartRateRecord", c -> {
			Account a = c.auth();
			Map<String, String> r = a == null ? null : Rows.find(st.apply(a).hearts, "ServerId", c.p("HeartRateId"));
			c.result = a == null ? "2" : r == null ? "3" : r.get("LastUpdated").compareTo(Rows.time(c.p("LastUpdated"))) > 0 ? "5" : "0";
			if (c.result.equals("0"))
				r.putAll(row("HR", c.p("HR"), "Remark", c.p("Remark"), "LastUpdated", Rows.time(c.p("LastUpdated"))));
			if (r != null)
				c.out("serverId", r.get("ServerId"));
		});
		s.op("HeartRate", "HeartRateRecordCount", c -> {
			Account a = c.auth();
			c.result = a == null ? "6" : "0";
			c.out("jsonHeartRateCount", a == null ? 0 : newer(st.apply(a).hearts, c.p("jsonstrIdandLastUpdated"), "strId").size()).out("jsonHeartRateCost", 0.5);
		});
		s.op("HeartRate", "DownloadHeartRateRecord", c -> {
			Account a = c.auth();
			c.result = a == null ? "6" : "0";
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> r : a == null ? l : newer(st.apply(a).hearts, c.p("jsonHRandLastUpdated"), "HRId"))
				l.add(row("ServerId", r.get("ServerId"), "RecordTime", r.get("day") + " 00:00:00", "HR", r.get("HR"), "LastUpdated", r.get("LastUpdated")));
			c.out("jsonHRdata", Rows.json(l, "ServerId", "RecordTime", "HR", "LastUpdated"));
		});
	}

	private static Map<String, String> band(StubServer.Call c, String when) {
		return row("MacAddress", c.p("MacAddress").toUpperCase(), "DeviceID", c.p("DeviceID").toUpperCase(), "Type", c.p("Type"), "FirmwareVersion",
				c.p("FirmwareVersion"), "LastUpdated", Rows.time(when));
	}

	/** The store whose band has that MAC, or null. */
	private static Store boundTo(Map<String, Store> stores, String mac) {
		for (Store x : stores.values())
			if (x.band != null && x.band.get("MacAddress").equalsIgnoreCase(mac))
				return x;
		return null;
	}

	/** The rows whose key is not among the comma-separated ids and (with a time column) from the last days. */
	private static List<Map<String, String>> missing(List<Map<String, String>> rows, String key, String ids, String time, int days) {
		List<String> have = Arrays.asList(ids.split("\\s*,\\s*"));
		String since = DietSportData.format(DietSportData.daysAgo(days), "yyyy-MM-dd");
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : rows)
			if (!have.contains(r.get(key)) && (time == null || r.get(time).compareTo(since) >= 0))
				l.add(r);
		return l;
	}

	/** The heart-rate days of the last 90 days that the phone's list ([{idKey, LastUpdated}]) lacks or holds older. */
	private static List<Map<String, String>> newer(List<Map<String, String>> rows, String list, String idKey) throws Exception {
		Map<String, String> phone = new HashMap<>();
		JSONArray in = list.isEmpty() ? new JSONArray() : new JSONArray(list);
		for (int i = 0; i < in.length(); i++)
			phone.put(in.getJSONObject(i).optString(idKey), Rows.time(in.getJSONObject(i).optString("LastUpdated")));
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : missing(rows, "ServerId", "", "day", 90))
			if (!phone.containsKey(r.get("ServerId")) || r.get("LastUpdated").compareTo(phone.get(r.get("ServerId"))) > 0)
				l.add(r);
		return l;
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	private static int num(String v) {
		try {
			return (int) Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
