// Stand-in for the app's SOAP web service: BloodPreasure.asmx (blood-pressure readings; the path is spelled so).
package stubserver;

import java.util.HashMap;
import java.util.Map;

final class BloodPressureOps {
	static void register(StubServer s) {
		s.recordKind("pressures", x -> x.rows(a -> a.pressures));
		// 0 and the new reading's serverId (any serverId sent is ignored), 1 no record time, 2 bad credentials.
		s.op("BloodPreasure", "AddRecordV2", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : Rows.time(c.p("recordTime")).isEmpty() ? "1" : "0";
			if (!c.result.equals("0"))
				return;
			Map<String, String> r = new HashMap<>();
			r.put("BloodPressureID", Rows.nextId());
			r.put("irregularPulseDetectionFlag", c.p("irregularPulseDetectionFlag"));
			a.pressures.add(write(r, c));
			c.out("serverId", r.get("BloodPressureID"));
		});
		// 0 updated, 1 no such reading of the member's (or no record time), 2 bad credentials.
		s.op("BloodPreasure", "UpdateRecord", c -> {
			Account a = c.auth();
			Map<String, String> r = a == null ? null : Rows.find(a.pressures, "BloodPressureID", c.p("serverId"));
			c.result = a == null ? "2" : r == null || Rows.time(c.p("recordTime")).isEmpty() ? "1" : "0";
			if (c.result.equals("0"))
				write(r, c);
		});
		// Mails the reading to the member's address ("1" high, "2" too high in itemType); 0 sent, 1 no such member.
		s.op("BloodPreasure", "SendEmailToEmergentContactPersonByBP", c -> {
			Account a = s.account(c.p("Username"));
			c.result = a == null ? "1" : "0";
			if (a != null)
				s.mail(a.get("Mail"), c.p("itemType").equals("2") ? "Blood pressure too high" : "Blood pressure measured", "Account: " + a.name
						+ "\nTime: " + Rows.time(c.p("RecordTime")) + "\nSystolic " + c.p("Systolic") + ", diastolic " + c.p("Diastolic")
						+ " mmHg, pulse " + c.p("Pluse") + " bpm");
		});
	}

	private static Map<String, String> write(Map<String, String> r, StubServer.Call c) {
		r.put("RecordTime", Rows.time(c.p("recordTime")));
		r.put("Systolic", c.p("systolic"));
		r.put("Diastolic", c.p("diastolic"));
		r.put("Pulse", c.p("pulse"));
		r.put("typeID", c.p("typeID"));
		r.put("Memo", c.p("memo"));
		return r;
	}
}
