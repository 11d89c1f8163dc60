// Stand-in for the app's SOAP web service: Cheering.asmx (cheer groups).
package stubserver;

import java.util.Map;

final class CheeringOps {
	static void register(StubServer s) {
		// 0 and the latest joined group, or empty groupIdF/groupName/Pwd when in none; 2 bad credentials, 4 no plan.
		s.op("Cheering", "GetCurrentGroup", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : a.plan == null ? "4" : "0";
			Map<String, String> g = a == null || a.groups.isEmpty() ? null : s.groups.get(a.groups.get(a.groups.size() - 1));
			c.out("groupIdF", g == null ? null : g.get("GroupIdF")).out("groupName", g == null ? null : g.get("GroupName"))
					.out("Pwd", g == null ? null : g.get("Pwd"));
		});
	}
}
