// Stand-in for the app's SOAP web service: Measurement.asmx (weight and body composition).
package stubserver;

final class MeasurementOps {
	static void register(StubServer s) {
		s.op("Measurement", "GetBeginingData", c -> values(c, "Ft"));
		s.op("Measurement", "GetTargetData", c -> values(c, "Tg"));
	}

	/** The plan's first (Ft) or target (Tg) weight, body fat (a fraction), waistline and buttocks; 0 without a plan. */
	private static void values(StubServer.Call c, String prefix) {
		Account a = c.auth();
		c.result = a == null ? "2" : "0";
		if (a == null)
			return;
		for (String k : new String[] { "Weight", "BodyFat", "Waistline", "Buttocks" }) {
			String v = a.plan == null ? null : a.plan.get(prefix + k);
			c.out(Character.toLowerCase(k.charAt(0)) + k.substring(1), v == null || v.isEmpty() ? "0" : v);
		}
	}
}
