// Stand-in for the app's SOAP web service: HistoryRecord.asmx, the meal, calorie, comment and sport downloads.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.DietSportData.Comment;
import stubserver.DietSportData.Meal;
import stubserver.DietSportData.Sport;

final class HistoryDietOps {
	/** The exchange groups of a calorie analysis, in GetDietCalorieDetail's order. */
	static final String[] GROUPS = { "Food", "ProteinLow", "ProteinMid", "ProteinHigh", "Sugar", "Fruits", "Vegetables", "Oil", "MilkLow",
			"MilkFull", "MilkSkim" };
	/** The platform's food list (the app's FoodDataBase.db holds the same foods): food number, exchange group, kcal of one portion. */
	static final Object[][] FOODS = { { 101, "Food", 70 }, { 102, "Food", 70 }, { 103, "Food", 70 }, { 201, "ProteinLow", 55 },
			{ 202, "ProteinMid", 75 }, { 203, "ProteinMid", 75 }, { 204, "ProteinHigh", 120 }, { 301, "MilkFull", 150 }, { 302, "MilkLow", 120 },
			{ 303, "MilkSkim", 80 }, { 401, "Vegetables", 25 }, { 402, "Vegetables", 25 }, { 501, "Fruits", 60 }, { 502, "Fruits", 60 },
			{ 601, "Oil", 45 }, { 602, "Oil", 45 }, { 701, "Sugar", 140 }, { 702, "Sugar", 20 } };
	private static final Pattern ITEM = Pattern.compile("\\{[^}]*\\}"), FIELD = Pattern.compile("['\"](fooditemid|amount)['\"]\\s*:\\s*['\"]?([\\d.]+)");

	static void register(StubServer s) {
		DietSportData d = s.dietSport;
		// The count and an estimated time of what GetDietImageRecordV2 would send.
		s.op("HistoryRecord", "GetDietRecordCount", c -> {
			Account a = c.auth();
			int n = a == null ? 0 : changedMeals(d, a, c).size();
			c.result = a == null ? "1" : "0";
			c.out("jsonMealCount", n).out("jsonMealCost", n * 0.05);
		});
		// Meals of the window the app lacks (Insert) or holds an older copy of (Update).
		s.op("HistoryRecord", "GetDietImageRecordV2", c -> {
			Account a = c.auth();
			c.result = a == null ? "1" : "0";
			List<String> out = new ArrayList<>();
			if (a != null)
				for (Map.Entry<Meal, String> e : changedMeals(d, a, c).entrySet()) {
					Meal m = e.getKey();
					Double heat = heat(m);
					out.add(DietSportData.json("Type", m.type, "Date", m.date, "Time", m.time, "Remark", m.memo, "ServerId", m.id, "FoodDataBase",
							m.foods, "UpdateTime", m.updateTime, "Model", e.getValue(), "Heat", heat == null ? "" : heat, "CommentId",
							m.commentId > 0 ? m.commentId : "", "Img1", m.img[0], "Img2", m.img[1], "Img3", m.img[2], "Img4", m.img[3], "Img5",
							m.img[4], "Img6", m.img[5], "Img7", m.img[6], "Img8", m.img[7], "Img9", m.img[8]));
				}
			c.out("jsonMealImage", "[" + String.join(",", out) + "]");
		});
		// The calories of the listed meals, worked out from their foods (meals without foods have none yet).
		s.op("HistoryRecord", "GetCalorie", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			List<String> out = new ArrayList<>();
			for (String id : a == null ? new String[0] : c.p("strId").split(",")) {
				Meal m = DietSportData.byId(d.meals(a), id, x -> x.id);
				Double heat = m == null ? null : heat(m);
				if (heat != null)
					out.add(DietSportData.json("DietId", m.id, "Heat", heat));
			}
			c.out("jsonCalorie", "[" + String.join(",", out) + "]");
		});
		// The member's comments whose ids the app does not hold yet.
		s.op("HistoryRecord", "GetDietComment", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			List<String> held = Arrays.asList(c.p("strId").split(",")), out = new ArrayList<>();
			for (Comment k : a == null ? new ArrayList<Comment>() : d.comments(a))
				if (!held.contains(String.valueOf(k.id)))
					out.add(DietSportData.json("CommentId", k.id, "CommentDate", k.date, "DisplayName", k.name, "Comment", k.text,
							"DetailDietIdList", k.mealIds));
			c.out("jsonDietComment", "[" + String.join(",", out) + "]");
		});
		// The full text of one comment; 3 when there is no such comment.
		s.op("HistoryRecord", "GetComments", c -> {
			Account a = c.auth();
			Comment k = a == null ? null : DietSportData.byId(d.comments(a), c.p("commentId"), x -> x.id);
			c.result = a == null ? "2" : k == null ? "3" : "0";
			if (k != null)
				c.out("comments", "<NewDataSet><Comments><Comment>" + StubServer.esc(k.content) + "</Comment></Comments></NewDataSet>");
		});
		// The exchange portions per food group of a meal, its calories and the dietitian's words on it; zeros before it has foods.
		s.op("HistoryRecord", "GetDietCalorieDetail", c -> {
			Account a = c.auth();
			Meal m = a == null ? null : DietSportData.byId(d.meals(a), c.p("dietId"), x -> x.id);
			c.result = a == null ? "2" : m == null ? "3" : "0";
			if (m == null) {
				c.out("jsonDietCalorieDetail", "[]");
				return;
			}
			Map<String, Double> g = new HashMap<>();
			for (double[] f : foods(m))
				g.merge(group((int) f[0]), f[1], Double::sum);
			List<Object> kv = new ArrayList<>(Arrays.asList("DietId", m.id, "UserId", a.name, "Heat", heat(m) == null ? 0 : heat(m)));
			for (String k : GROUPS)
				kv.addAll(Arrays.asList(k, g.getOrDefault(k, 0d)));
			Comment k = m.commentId > 0 ? DietSportData.byId(d.comments(a), String.valueOf(m.commentId), x -> x.id) : null;
			kv.addAll(Arrays.asList("Feedback", k == null ? "" : k.text.replaceAll("<[^>]*>", "")));
			c.out("jsonDietCalorieDetail", "[" + DietSportData.json(kv.toArray()) + "]");
		});
		s.op("HistoryRecord", "GetSportRecordCount", c -> {
			Account a = c.auth();
			int n = a == null ? 0 : newSports(d, a, c).size();
			c.result = a == null ? "1" : "0";
			c.out("jsonSportCount", n).out("jsonSportCost", n * 0.05);
		});
		// The member's sport records of the window whose ids the app does not list.
		s.op("HistoryRecord", "GetSportImageRecordV2", c -> {
			Account a = c.auth();
			c.result = a == null ? "1" : "0";
			List<String> out = new ArrayList<>();
			for (Sport r : a == null ? new ArrayList<Sport>() : newSports(d, a, c))
				out.add(DietSportData.json("Type", r.type, "TypeName", r.typeName, "Remark", r.memo, "Calorie", r.calorie, "RunMinutes", r.minutes,
						"RecordTime", r.time, "ServerId", r.id, "Distance", r.distance, "FootSteps", r.steps, "AutoMeasure", r.auto, "Img1", r.img[0],
						"Img2", r.img[1], "Img3", r.img[2], "Img4", r.img[3], "Img5", r.img[4], "Img6", r.img[5], "Img7", r.img[6], "Img8",
						r.img[7], "Img9", r.img[8]));
			c.out("jsonSportImage", "[" + String.join(",", out) + "]");
		});
	}

	/**
	 * Staff kind "comment": a dietitian's comment on username's meals of date (yyyy/MM/dd; without it, the meals not commented
	 * yet). name is the dietitian, text the comment, content its full text (text when absent).
	 */
	static void staffComment(StubServer s, Map<String, String> v) {
		Account a = s.account(v.get("username"));
		if (a == null)
			throw new IllegalArgumentException("no account " + v.get("username"));
		if (v.get("text") == null || v.get("text").trim().isEmpty())
			throw new IllegalArgumentException("text missing");
		DietSportData d = s.dietSport;
		Comment k = new Comment();
		k.id = d.id();
		k.date = DietSportData.format(new Date(), "yyyy/MM/dd HH:mm:ss");
		k.name = v.getOrDefault("name", "Dietitian");
		k.text = v.get("text");
		k.content = v.getOrDefault("content", k.text);
		List<String> ids = new ArrayList<>();
		String day = v.get("date");
		for (Meal m : d.meals(a))
			if (day == null ? m.commentId <= 0 : m.date.equals(DietSportData.dateTime(day + " 00:00")[0])) {
				m.commentId = k.id;
				ids.add(String.valueOf(m.id));
			}
		if (ids.isEmpty())
			throw new IllegalArgumentException("no meals to comment on");
		k.mealIds = String.join(",", ids);
		d.comments(a).add(k);
	}

	/** Meals of the window with "Insert" when strId lacks them and "Update" when the paired strUpdateDate is older. */
	private static Map<Meal, String> changedMeals(DietSportData d, Account a, StubServer.Call c) {
		List<String> ids = Arrays.asList(c.p("strId").split(",")), dates = Arrays.asList(c.p("strUpdateDate").split(","));
		Map<Meal, String> out = new java.util.LinkedHashMap<>();
		for (Meal m : d.meals(a)) {
			int i = ids.indexOf(String.valueOf(m.id));
			if (!DietSportData.recent(m.date))
				continue;
			if (i < 0)
				out.put(m, "Insert");
			else if (!m.updateTime.isEmpty() && m.updateTime.compareTo(i < dates.size() ? dates.get(i).trim().replace('T', ' ') : "") > 0)
				out.put(m, "Update");
		}
		return out;
	}

	private static List<Sport> newSports(DietSportData d, Account a, StubServer.Call c) {
		List<String> ids = Arrays.asList(c.p("strId").split(","));
		List<Sport> out = new ArrayList<>();
		for (Sport r : d.sports(a))
			if (!ids.contains(String.valueOf(r.id)) && DietSportData.recent(r.time.substring(0, 10)))
				out.add(r);
		return out;
	}

	/** The meal's foods as {food number, portions}; unknown food numbers are left out. */
	private static List<double[]> foods(Meal m) {
		List<double[]> out = new ArrayList<>();
		Matcher item = ITEM.matcher(m.foods);
		while (item.find()) {
			double[] f = new double[2];
			for (Matcher x = FIELD.matcher(item.group()); x.find(); )
				f[x.group(1).equals("fooditemid") ? 0 : 1] = Double.parseDouble(x.group(2));
			if (group((int) f[0]) != null)
				out.add(f);
		}
		return out;
	}

	private static String group(int food) {
		for (Object[] f : FOODS)
			if ((Integer) f[0] == food)
				return (String) f[1];
		return null;
	}

	/** kcal of the meal's foods to one decimal; null for a meal without known foods. */
	static Double heat(Meal m) {
		double sum = 0;
		List<double[]> foods = foods(m);
		for (double[] f : foods)
			for (Object[] x : FOODS)
				if ((Integer) x[0] == (int) f[0])
					sum += f[1] * (Integer) x[2];
		return foods.isEmpty() ? null : Math.round(sum * 10) / 10d;
	}
}
