// Stand-in for the app's SOAP web service: BloodSugar.asmx (blood-glucose readings).
package stubserver;

import java.util.HashMap;
import java.util.Map;

final class BloodSugarOps {
	static void register(StubServer s) {
		s.recordKind("sugars", x -> x.rows(a -> a.sugars));
		// 0 and the new reading's serverId (any serverId sent is ignored), 1 no record time, 2 bad credentials.
		s.op("BloodSugar", "AddRecord", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : Rows.time(c.p("recordTime")).isEmpty() ? "1" : "0";
			if (!c.result.equals("0"))
				return;
			Map<String, String> r = new HashMap<>();
			r.put("BloodSugarID", Rows.nextId());
			a.sugars.add(write(r, c));
			c.out("serverId", r.get("BloodSugarID"));
		});
		// 0 updated, 1 no such reading of the member's (or no record time), 2 bad credentials.
		s.op("BloodSugar", "UpdateRecord", c -> {
			Account a = c.auth();
			Map<String, String> r = a == null ? null : Rows.find(a.sugars, "BloodSugarID", c.p("serverId"));
			c.result = a == null ? "2" : r == null || Rows.time(c.p("recordTime")).isEmpty() ? "1" : "0";
			if (c.result.equals("0"))
				write(r, c);
		});
		// Mails the reading to the member's address ("2" too high in itemType); 0 sent, 1 no such member.
		s.op("BloodSugar", "SendEmailToEmergentContactPersonByBS", c -> {
			Account a = s.account(c.p("Username"));
			c.result = a == null ? "1" : "0";
			if (a != null)
				s.mail(a.get("Mail"), c.p("itemType").equals("2") ? "Blood glucose too high" : "Blood glucose measured", "Account: " + a.name
						+ "\nTime: " + Rows.time(c.p("RecordTime")) + "\nPeriod " + c.p("Type") + ", glucose " + c.p("Consistency") + " mg/dL");
		});
	}

	private static Map<String, String> write(Map<String, String> r, StubServer.Call c) {
		r.put("RecordTime", Rows.time(c.p("recordTime")));
		r.put("Consistency", c.p("consistency"));
		r.put("BSType#", c.p("typeId"));
		r.put("Memo", c.p("memo"));
		return r;
	}
}
