// Stand-in for the app's SOAP web service: Plan.asmx (member plan).
package stubserver;

import java.util.List;
import java.util.Map;

final class PlanOps {
	static void register(StubServer s) {
		// 0 and the plan as an escaped NewDataSet/Table0 document, 4 no plan, 2 bad credentials.
		s.op("Plan", "GetMemberPlan", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : a.plan == null ? "4" : "0";
			if (!c.result.equals("0"))
				return;
			StringBuilder x = new StringBuilder("<NewDataSet><Table0>");
			for (String k : Account.PLAN)
				col(x, k, a.plan.get(k));
			// Current values: those of the latest weight record, the starting ones before any.
			List<Map<String, String>> w = MeasurementOps.live(a);
			for (String k : new String[] { "Weight", "BodyFat", "Waistline", "Buttocks" })
				col(x, "Cur" + k, w.isEmpty() ? a.plan.get("Ft" + k) : w.get(w.size() - 1).get(k));
			c.out("memberPlan", x.append("</Table0></NewDataSet>").toString());
		});
		// 0 and the member's gender (isMale true/false), 2 bad credentials.
		s.op("Plan", "GetGender", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a != null)
				c.out("isMale", a.get("isMale"));
		});
	}

	private static void col(StringBuilder x, String name, String v) {
		x.append('<').append(name).append('>').append(StubServer.esc(v == null ? "" : v)).append("</").append(name).append('>');
	}
}
