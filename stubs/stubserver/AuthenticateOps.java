// Stand-in for the app's SOAP web service: Authenticate.asmx (login, password reminder).
package stubserver;

final class AuthenticateOps {
	static void register(StubServer s) {
		// 0 ok, 2 wrong password, 4 not activated, 5 no such account, 6 suspended or another customer's account.
		s.op("Authenticate", "LoginByCustomerV3", c -> {
			Account a = s.account(c.p("userAccount"));
			if (a == null)
				c.result = "5";
			else if (!a.get("customerId").equals(c.p("customerId")) || a.suspended)
				c.result = "6";
			else if (!a.get("Password").equals(c.p.get("password")))
				c.result = "2";
			else
				c.result = a.activated ? "0" : "4";
		});
		// "true" and a mail with the account names and passwords when the address belongs to accounts.
		s.op("Authenticate", "SendEmailToResetPasswordV2", c -> {
			StringBuilder body = new StringBuilder();
			for (Account a : s.accounts.values())
				if (!c.p("email").isEmpty() && a.get("Mail").equalsIgnoreCase(c.p("email")) && a.get("customerId").equals(c.p("customerId")))
					body.append("Account: ").append(a.name).append("\nPassword: ").append(a.get("Password")).append('\n');
			if (body.length() > 0)
				s.mail(c.p("email"), "Your account and password", body.toString());
			c.result = String.valueOf(body.length() > 0);
		});
	}
}
