// Stand-in for the app's SOAP web service: Shop.asmx (the shop's address) and the shop portal (its ws/auth.asmx Login and its page).
package stubserver;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ShopOps {
	static void register(StubServer s) {
		// Portal sessions: DOTNETNUKE cookie value to account name.
		Map<String, String> sessions = new HashMap<>();
		// 0 and the portal's base address (ending in "/"), 2 bad credentials.
		s.op("Shop", "GetShopUrl", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			c.out("url", a == null ? null : s.baseUrl() + "/Portal/");
		});
		// 0 and the two portal cookies, 2 wrong account or password.
		s.op("auth", "Login", c -> {
			Account a = s.account(c.p("UserName"));
			c.result = a != null && a.activated && !a.suspended && a.get("Password").equals(c.p.get("Password")) ? "0" : "2";
			if (a == null || !c.result.equals("0"))
				return;
			String session = UUID.randomUUID().toString();
			sessions.put(session, a.name);
			c.headers.add(new String[] { "Set-Cookie", ".ASPXANONYMOUS=" + UUID.randomUUID() + "; path=/" });
			c.headers.add(new String[] { "Set-Cookie", "DOTNETNUKE=" + session + "; path=/" });
		});
		// The shop's page greets the member its DOTNETNUKE cookie names.
		s.pages.put("/Portal/", x -> {
			String user = null;
			List<String> cookies = x.getRequestHeaders().get("Cookie");
			for (String line : cookies == null ? List.<String>of() : cookies)
				for (String part : line.split(";"))
					for (HttpCookie k : HttpCookie.parse(part.trim()))
						if (k.getName().equals("DOTNETNUKE") && sessions.containsKey(k.getValue()))
							user = sessions.get(k.getValue());
			return "<html><body><h1>Shop</h1><p>" + (user == null ? "Please sign in." : "Signed in as " + StubServer.esc(user) + ".")
					+ "</p></body></html>";
		});
	}
}
