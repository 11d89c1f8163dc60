// Stand-in for the app's SOAP web service: Plan.asmx (member plan).
package stubserver;

import java.util.List;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

final class PlanOps {
	private static int planIds;

	static void register(StubServer s) {
		// 0 and the plan as an escaped NewDataSet/Table0 document, 4 no plan or an expired one, 2 bad credentials.
		s.op("Plan", "GetMemberPlan", c -> {
			Account a = c.auth();
			String end = a == null || a.plan == null || a.plan.get("EndDate") == null ? "9999-12-31" : a.plan.get("EndDate");
			c.result = a == null ? "2" : a.plan == null || LocalDate.parse(end.substring(0, 10)).isBefore(LocalDate.now()) ? "4" : "0";
			if (!c.result.equals("0"))
				return;
			StringBuilder x = new StringBuilder("<NewDataSet><Table0>");
			for (String k : Account.PLAN)
				col(x, k, k.equals("Gender") ? a.get("isMale") : a.plan.get(k));
			// Current values: those of the latest weight record, the starting ones before any.
			List<Map<String, String>> w = MeasurementOps.live(a);
			for (String k : new String[] { "Weight", "BodyFat", "Waistline", "Buttocks" })
				col(x, "Cur" + k, w.isEmpty() ? a.plan.get("Ft" + k) : w.get(w.size() - 1).get(k));
			c.out("memberPlan", x.append("</Table0></NewDataSet>").toString());
		});
		// Creates or replaces the plan: 0 stored, 1 a date, meal time or number missing or dates out of order, 2 bad credentials.
		s.op("Plan", "UpdateMemberPlan", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "1";
			if (a == null || c.p("startDate").length() < 19 || c.p("endDate").length() < 19 || c.p("endDate").compareTo(c.p("startDate")) < 0)
				return;
			Map<String, String> p = new HashMap<>();
			try {
				for (String k : new String[] { "FtWeight", "TgWeight", "FtWaistline", "TgWaistline", "FtButtocks", "TgButtocks" })
					p.put(k, String.valueOf(Float.parseFloat(c.p(k))));
				p.put("Height", String.valueOf(Float.parseFloat(c.p("height"))).replaceAll("\\.0$", ""));
				for (String k : new String[] { "FtBodyFat", "TgBodyFat" })
					p.put(k, String.valueOf(Float.parseFloat(c.p(k)) / 100));
				for (String k : new String[] { "Age", "SportCount", "SportOneMin", "Activity", "ReducingCalorie" })
					p.put(k, String.valueOf(Integer.parseInt(c.p(Character.toLowerCase(k.charAt(0)) + k.substring(1)))));
			} catch (NumberFormatException e) {
				return;
			}
			// Days as sent (UTC); times of day as 1900-01-01 wall-clock times.
			p.put("StartDate", c.p("startDate").substring(0, 19));
			p.put("EndDate", c.p("endDate").substring(0, 19));
			String[][] times = { { "BreakfristST", "breakfristST" }, { "BreakfristET", "breakfristET" }, { "LunchST", "lunchST" },
					{ "LunchET", "lunchET" }, { "DinnerST", "dinnerST" }, { "DinnerET", "dinnerET" }, { "ForbiddenST", "forbiddenST1" },
					{ "ForbiddenET", "forbiddenET2" } };
			for (String[] t : times) {
				if (c.p(t[1]).length() < 19 && !t[0].startsWith("Forbidden"))
					return;
				p.put(t[0], "1900-01-01T" + (c.p(t[1]).length() >= 19 ? c.p(t[1]).substring(11, 19) : "00:00:00"));
			}
			p.put("MemberPlanId", a.plan != null ? a.plan.get("MemberPlanId") : String.valueOf(++planIds));
			a.plan = p;
			c.result = "0";
		});
		// 0 and the member's gender, 2 bad credentials.
		s.op("Plan", "GetGender", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			c.out("isMale", a == null ? null : a.get("isMale"));
		});
	}

	private static void col(StringBuilder x, String name, String v) {
		x.append('<').append(name).append('>').append(StubServer.esc(v == null ? "" : v)).append("</").append(name).append('>');
	}
}
