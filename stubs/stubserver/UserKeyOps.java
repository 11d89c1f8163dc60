// Stand-in for the app's SOAP web service: SP.asmx user keys (the pedometers bound to a member).
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class UserKeyOps {
	static void register(StubServer s) {
		// 0 the binding is kept (replacing the member's binding of that DeviceId); 1 no DeviceId or PasswordForApp not a number, 2 bad credentials.
		s.op("SP", "AddUserKeyByUser", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : c.p("DeviceId").isEmpty() || !c.p("PasswordForApp").matches("-?\\d+") ? "1" : "0";
			if (!c.result.equals("0"))
				return;
			a.userKeys.remove(Rows.find(a.userKeys, "DeviceId", c.p("DeviceId")));
			Map<String, String> k = new LinkedHashMap<>();
			for (String n : new String[] { "DeviceId", "DeviceSN", "UserKey", "PasswordForApp" })
				k.put(n, c.p(n));
			String t = Rows.time(c.p("LastUpdated"));
			k.put("newLastUpdated", t.isEmpty() ? Rows.now() : t);
			k.put("FirmwareVersion", "");
			a.userKeys.add(k);
		});
		// 0 the binding of that DeviceId is removed; 1 the member has none, 2 bad credentials.
		s.op("SP", "DeleteUserKeyByUser", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : a.userKeys.remove(Rows.find(a.userKeys, "DeviceId", c.p("DeviceId"))) ? "0" : "1";
		});
	}
}
