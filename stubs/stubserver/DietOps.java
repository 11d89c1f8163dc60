// Stand-in for the app's SOAP web service: Diet.asmx (meal uploads, the meal summary, meal times and types).
package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.DietSportData.Meal;

final class DietOps {
	static final String[] MEAL_TYPES = { "Breakfast", "Lunch", "Dinner", "Beverage", "Dessert", "Day snack", "Night snack", "Light beverage" };
	/** Weekly limits the summary checks: beverages (types 4 and 8) and desserts (type 5). */
	static final int BEVERAGE_LIMIT = 3, DESSERT_LIMIT = 2;

	static void register(StubServer s) {
		DietSportData d = s.dietSport;
		s.recordKind("meals", x -> x.rows(a -> d.meals(a).stream().map(m -> DietSportData.row("id", m.id, "type", m.type, "date", m.date, "time", m.time,
				"memo", m.memo, "foods", m.foods, "updated", m.updateTime)).toList()));
		// 0 and serverId; 2 bad credentials, 3 a meal of that type at that time is stored already, 5 the day has a dietitian's comment.
		s.op("Diet", "AddRecord", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a == null)
				return;
			String[] t = DietSportData.dateTime(c.p("mealTime"));
			int type = Integer.parseInt(c.p("mealType"));
			for (Meal m : d.meals(a))
				if (m.date.equals(t[0]) && m.time.equals(t[1]) && m.type == type)
					c.result = "3";
			if (commented(d, a, t[0]))
				c.result = "5";
			if (c.result.equals("0"))
				c.out("serverId", store(d, a, c, new Meal(), t, type).id);
		});
		// 0; 2 bad credentials, 3 no such meal, 5 a commented meal cannot change.
		s.op("Diet", "UpdateRecord", c -> {
			Account a = c.auth();
			Meal m = a == null ? null : DietSportData.byId(d.meals(a), c.p("mealId"), x -> x.id);
			c.result = a == null ? "2" : m == null ? "3" : m.commentId > 0 ? "5" : "0";
			if (m != null && m.commentId <= 0) {
				store(d, a, c, m, DietSportData.dateTime(c.p("mealTime")), Integer.parseInt(c.p("mealType")));
				m.updateTime = c.p("UpdateTime").isEmpty() ? DietSportData.format(new Date(), "yyyy-MM-dd HH:mm:ss")
						: String.join(" ", DietSportData.dateTime(c.p("UpdateTime"))).replace('/', '-');
			}
		});
		// The older add (mealId 0) or update; 0 and serverId, 2 bad credentials, 3 no such meal.
		s.op("Diet", "UploadMeal", c -> {
			Account a = c.auth();
			Meal m = a == null ? null : c.p("mealId").matches("0?") ? new Meal() : DietSportData.byId(d.meals(a), c.p("mealId"), x -> x.id);
			c.result = a == null ? "2" : m == null ? "3" : "0";
			if (m != null)
				c.out("serverId", store(d, a, c, m, DietSportData.dateTime(c.p("mealTime")), Integer.parseInt(c.p("mealType"))).id);
		});
		s.op("Diet", "GetMealInfo", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : a.plan == null ? "4" : "0";
			if (c.result.equals("0"))
				c.out("mealInfo", summary(d, a));
		});
		// The five meal periods of the plan: the forbidden one, an unused one, breakfast, lunch and dinner.
		s.op("Diet", "GetMealLimit", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : a.plan == null ? "4" : "0";
			if (!c.result.equals("0"))
				return;
			String[][] p = { { "0", "Forbidden" }, { "0", null }, { "1", "Breakfrist" }, { "2", "Lunch" }, { "3", "Dinner" } };
			List<Map<String, Object>> rows = new ArrayList<>();
			for (String[] r : p)
				rows.add(DietSportData.row("Column1", r[0], "Column2", hm(a, r[1], "ST"), "Column3", hm(a, r[1], "ET")));
			c.out("mealLimits", DietSportData.xml("GetMealLimit", rows));
		});
		s.op("Diet", "GetMealType", c -> {
			c.result = c.auth() == null ? "2" : "0";
			List<Map<String, Object>> rows = new ArrayList<>();
			for (int i = 0; i < MEAL_TYPES.length; i++)
				rows.add(DietSportData.row("Id", i + 1, "Name", MEAL_TYPES[i]));
			c.out("mealTypes", DietSportData.xml("MealType", rows));
		});
	}

	private static Meal store(DietSportData d, Account a, StubServer.Call c, Meal m, String[] t, int type) {
		if (m.id == 0) {
			m.id = d.id();
			d.meals(a).add(m);
		}
		m.date = t[0];
		m.time = t[1];
		m.type = type;
		m.memo = c.p("memo");
		m.foods = c.p("foodDataBase");
		DietSportData.images(c, m.img);
		return m;
	}

	/** True when a dietitian's comment covers a meal of the day. */
	static boolean commented(DietSportData d, Account a, String day) {
		for (Meal m : d.meals(a))
			if (m.date.equals(day) && m.commentId > 0)
				return true;
		return false;
	}

	/** HH:mm of a plan time column (prefix + ST/ET), "00:00" when there is none. */
	private static String hm(Account a, String prefix, String end) {
		String v = prefix == null ? null : a.plan.get(prefix + end);
		return v == null || v.length() < 5 ? "00:00" : v.length() >= 16 ? v.substring(11, 16) : v.substring(0, 5);
	}

	/** The plan day and week, this week's beverages and desserts, days with meals, and the weeks within each weekly limit. */
	private static String summary(DietSportData d, Account a) {
		Date start = DietSportData.parseDay(a.plan.getOrDefault("StartDate", ""));
		long day = start == null ? 1 : Math.max(1, (System.currentTimeMillis() - start.getTime()) / 86400000L + 1);
		long week = (day - 1) / 7 + 1;
		int[] beverages = new int[(int) week], desserts = new int[(int) week];
		Set<String> days = new HashSet<>();
		for (Meal m : d.meals(a)) {
			Date md = DietSportData.parseDay(m.date);
			long w = start == null || md == null ? -1 : (md.getTime() - start.getTime()) / 86400000L / 7;
			if (w < 0 || w >= week)
				continue;
			days.add(m.date);
			if (m.type == 4 || m.type == 8)
				beverages[(int) w]++;
			if (m.type == 5)
				desserts[(int) w]++;
		}
		int bevWeeks = 0, desWeeks = 0;
		for (int w = 0; w < week; w++) {
			bevWeeks += beverages[w] <= BEVERAGE_LIMIT ? 1 : 0;
			desWeeks += desserts[w] <= DESSERT_LIMIT ? 1 : 0;
		}
		return "<table><tr><td>.</td><td>.</td><td><span>" + day + "</span>(<span>-</span><span>" + week + "</span>)</td><td>.</td><td>.</td><td><span>"
				+ beverages[(int) week - 1] + "</span><span>" + desserts[(int) week - 1] + "</span></td><td><span>" + days.size()
				+ "</span></td><td>.</td><td><span>" + BEVERAGE_LIMIT + "</span></td><td><span>" + bevWeeks + "</span></td><td>.</td><td><span>"
				+ DESSERT_LIMIT + "</span></td><td><span>" + desWeeks + "</span></td></tr></table>";
	}
}
