// Stand-in for the app's SOAP web service: Sport.asmx (manual sport records, their photos, the sport catalogue, the sport summary).
package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.DietSportData.Sport;

final class SportOps {
	/** Sport classes: code and name. */
	static final String[][] CLASSES = { { "700", "Water sports" }, { "701", "Outdoor sports" }, { "702", "Gym training" }, { "703", "Ball games" },
			{ "704", "Dance and gymnastics" }, { "706", "Indoor exercise" }, { "707", "Housework" }, { "708", "Pedometer" } };
	/** Sport items: code, name, class, kcal per kg of body weight per hour. */
	static final Object[][] ITEMS = { { "341", "Freestyle", 700, 10.0 }, { "342", "Breaststroke", 700, 10.0 }, { "344", "Backstroke", 700, 8.0 },
			{ "331", "Walk", 701, 3.5 }, { "332", "Brisk walk", 701, 5.5 }, { "412", "Jog", 701, 8.2 }, { "334", "Bike", 701, 4.0 },
			{ "305", "Hiking", 701, 6.0 }, { "409", "Fixed bike", 702, 7.0 }, { "360", "Elliptical", 702, 5.0 }, { "364", "Weight training", 702, 6.0 },
			{ "321", "Basketball", 703, 8.0 }, { "326", "Badminton", 703, 5.1 }, { "320", "Tennis", 703, 6.6 }, { "328", "Table tennis", 703, 4.2 },
			{ "413", "Soccer", 703, 7.0 }, { "357", "Yoga", 704, 3.0 }, { "417", "Aerobics", 704, 6.8 }, { "310", "Dancing", 704, 5.0 },
			{ "304", "Jump rope", 706, 8.0 }, { "301", "Stairs", 706, 8.0 }, { "306", "Push up", 706, 4.0 }, { "404", "Housework", 707, 3.0 },
			{ "419", "Pedometer", 708, 0.0 } };

	static void register(StubServer s) {
		DietSportData d = s.dietSport;
		s.recordKind("sports", x -> x.rows(a -> d.sports(a).stream().map(r -> DietSportData.row("id", r.id, "type", r.type, "name", r.typeName, "time", r.time,
				"minutes", r.minutes, "distance", r.distance, "steps", r.steps, "kcal", r.calorie, "memo", r.memo)).toList()));
		// 0 and serverId; 2 bad credentials.
		s.op("Sport", "AddRecord_L10N", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a != null) {
				Sport r = new Sport();
				r.id = d.id();
				d.sports(a).add(store(c, r));
				c.out("serverId", r.id);
			}
		});
		// 0; 2 bad credentials, 3 no such record.
		s.op("Sport", "UpdateRecord", c -> {
			Account a = c.auth();
			Sport r = a == null ? null : DietSportData.byId(d.sports(a), c.p("sportId"), x -> x.id);
			c.result = a == null ? "2" : r == null ? "3" : "0";
			if (r != null)
				store(c, r);
		});
		// The folder of the record's photos; 3 when the member has no such record.
		s.op("Sport", "GetSportPhotoUrl", c -> {
			Account a = c.auth();
			Sport r = a == null ? null : DietSportData.byId(d.sports(a), c.p("sportRecordId"), x -> x.id);
			c.result = a == null ? "2" : r == null ? "3" : "0";
			if (r != null)
				c.out("url", s.baseUrl() + "/WebService/SportPhotos/" + r.id + "/");
		});
		s.op("Sport", "GetSportTypes", c -> {
			c.result = c.auth() == null ? "2" : "0";
			List<Map<String, Object>> rows = new ArrayList<>();
			for (String[] k : CLASSES)
				rows.add(DietSportData.row("Code", k[0], "Name", k[1]));
			c.out("typeXml", DietSportData.xml("SportTypes", rows));
		});
		s.op("Sport", "GetSportItems", c -> {
			c.result = c.auth() == null ? "2" : "0";
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Object[] i : ITEMS)
				rows.add(DietSportData.row("Code", i[0], "Name", i[1], "SportGroupID", i[2], "Factor", i[3], "ImgUrl",
						s.baseUrl() + "/WebService/Images/img/" + i[0] + ".png"));
			c.out("itemXML", DietSportData.xml("SportItems", rows));
		});
		s.op("Sport", "GetSportInfo", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : a.plan == null ? "4" : "0";
			if (c.result.equals("0"))
				c.out("infoHtml", summary(d, a));
		});
	}

	private static Sport store(StubServer.Call c, Sport r) {
		r.type = c.p("sportType");
		r.typeName = r.type;
		for (Object[] i : ITEMS)
			if (i[0].equals(r.type))
				r.typeName = (String) i[1];
		r.minutes = Integer.parseInt(c.p("sportMinutes"));
		r.time = String.join(" ", DietSportData.dateTime(c.p("recordTime")));
		r.distance = c.p("distance").isEmpty() ? "0" : c.p("distance");
		r.steps = Integer.parseInt(c.p("footSteps"));
		r.calorie = Integer.parseInt(c.p("calorie"));
		r.auto = c.p("autoMeasure").isEmpty() ? "N" : c.p("autoMeasure");
		r.memo = c.p("memo");
		DietSportData.images(c, r.img);
		return r;
	}

	/**
	 * Spans: plan day, (week), -, days with exercise, exercise count, weeks that reached the target, (times a week, minutes) of
	 * the plan's target; exercises count from the plan's start and when as long as the target's minutes.
	 */
	private static String summary(DietSportData d, Account a) {
		Date start = DietSportData.parseDay(a.plan.getOrDefault("StartDate", ""));
		long day = start == null ? 1 : Math.max(1, (System.currentTimeMillis() - start.getTime()) / 86400000L + 1), week = (day - 1) / 7 + 1;
		int times = num(a.plan.get("SportCount")), minutes = num(a.plan.get("SportOneMin")), count = 0, reached = 0;
		int[] perWeek = new int[(int) week];
		Set<String> days = new HashSet<>();
		for (Sport r : d.sports(a)) {
			Date rd = DietSportData.parseDay(r.time);
			long w = start == null || rd == null ? -1 : (rd.getTime() - start.getTime()) / 86400000L / 7;
			if (w < 0 || w >= week || r.minutes < minutes)
				continue;
			days.add(r.time.substring(0, 10));
			count++;
			perWeek[(int) w]++;
		}
		for (int n : perWeek)
			reached += n >= times && times > 0 ? 1 : 0;
		return "<span>" + day + "</span><span>(第" + week + "週)</span><span>-</span><span>" + days.size() + "</span><span>" + count + "</span><span>"
				+ reached + "</span><span>(每週" + times + "次</span><span>" + minutes + "分鐘)</span>";
	}

	private static int num(String v) {
		try {
			return (int) Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
