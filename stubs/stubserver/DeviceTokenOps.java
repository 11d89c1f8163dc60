// Stand-in for the app's SOAP web service: AndroidDeviceToken.asmx (GCM) and AndroidPNDeviceToken.asmx (AndroidPN), push tokens.
package stubserver;

import java.util.Map;

final class DeviceTokenOps {
	static void register(StubServer s) {
		// The token is kept per account with its channel, the .asmx it was sent to.
		for (String asmx : new String[] { "AndroidDeviceToken", "AndroidPNDeviceToken" })
			s.op(asmx, "UpdateToken", c -> {
				Account a = c.auth();
				c.result = a == null ? "2" : c.p("token").isEmpty() ? "1" : "0";
				if (c.result.equals("0"))
					a.tokens.put(c.p("token"), asmx.equals("AndroidDeviceToken") ? "GCM" : "AndroidPN");
			});
		s.recordKind("tokens", x -> x.rows(a -> a.tokens.entrySet().stream().map(e -> Map.of("token", e.getKey(), "channel", e.getValue())).toList()));
		s.op("AndroidDeviceToken", "DeleteToken", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a != null)
				a.tokens.remove(c.p("token"));
		});
	}
}
