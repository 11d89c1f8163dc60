// Stand-in for the app's SOAP web service: MemberRegister.asmx (registration and profile).
package stubserver;

import java.util.Base64;

final class MemberRegisterOps {
	static void register(StubServer s) {
		// 0 the account name is free, 50 it is taken, 10 no account name; Message always sent.
		s.op("MemberRegister", "CheckUserExist", c -> check(s, c));
		s.op("MemberRegister", "CreateUserNoVerification", c -> {
			if (!check(s, c).equals("0"))
				return;
			Account a = new Account(c.p("Username"));
			for (String k : new String[] { "FirstName", "DisplayName", "Cell", "Mail", "code", "Add_secCode" })
				a.f.put(k, c.p(k));
			a.f.put("Password", c.p.get("Password") == null ? "" : c.p.get("Password"));
			a.f.put("isMale", String.valueOf(Boolean.parseBoolean(c.p("isMale"))));
			a.f.put("isAgreement", String.valueOf(Boolean.parseBoolean(c.p("isAgreement"))));
			a.f.put("Birthday", c.p("Birthday").length() >= 10 ? c.p("Birthday").substring(0, 10) : c.p("Birthday"));
			byte[] img = s.tempImages.remove(c.p("TempPhoto"));
			if (img != null) {
				a.f.put("imgProfileFile", a.name.toLowerCase() + "_" + c.p("TempPhoto"));
				s.images.put(a.get("imgProfileFile"), img);
			}
			a.activated = true;
			s.accounts.put(a.name.toLowerCase(), a);
		});
		// Keeps the image under its file name until an account takes it as TempPhoto; "0" stored, "1" not.
		s.op("MemberRegister", "UploadProfileImageToTemp", c -> {
			try {
				byte[] img = Base64.getMimeDecoder().decode(c.p("pic"));
				c.result = img.length == 0 || c.p("fileName").isEmpty() ? "1" : "0";
				if (img.length > 0)
					s.tempImages.put(c.p("fileName"), img);
			} catch (IllegalArgumentException e) {
				c.result = "1";
			}
		});
		// "0" and an activation mail for an account waiting for activation; "1" no such account, "2" already active.
		s.op("MemberRegister", "SendVerificationEmailV2", c -> {
			Account a = s.account(c.p("userAccount"));
			c.result = a == null ? "1" : a.activated ? "2" : "0";
			if (a != null && !a.activated)
				s.mail(a.get("Mail"), "Activate your account", "Account: " + a.name + "\nPlease activate your account to sign in.");
		});
		// 0 the profile, 4 the same when the member has no plan yet, 2 bad credentials.
		s.op("MemberRegister", "GetUserInfo", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : a.plan == null ? "4" : "0";
			if (a == null)
				return;
			c.out("birthday", a.get("Birthday")).out("Username", a.name).out("FirstName", a.get("FirstName"))
					.out("DisplayName", a.get("DisplayName")).out("isMale", a.get("isMale")).out("Cell", a.get("Cell"))
					.out("Mail", a.get("Mail")).out("add_secCode", a.get("Add_secCode"))
					.out("imgProfileUrl", s.baseUrl() + "/WebService/ProfileImages/")
					.out("imgProfileFile", a.f.containsKey("imgProfileFile") ? a.get("imgProfileFile") : "pic_mug_shot.png");
		});
		// 0 profile stored, 1 wrong old password or a bad value, 2 the account cannot be changed; Message always sent.
		s.op("MemberRegister", "UpdateUser", c -> update(s, c));
		// 0 and the weekly blood pressure and glucose measurement counts (0 until set), 2 bad credentials.
		s.op("MemberRegister", "GetMeasureTimesSET", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			for (String k : new String[] { "bpMeasureTimes", "bgMeasureTimes" })
				c.out(k, a == null ? null : a.get(k).isEmpty() ? "0" : a.get(k));
		});
		// 0 both counts stored, 1 a count is not a whole number from 0 to 99, 2 bad credentials.
		s.op("MemberRegister", "UPMeasureTimesSET", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : c.p("bpMeasureTimes").matches("\\d{1,2}") && c.p("bgMeasureTimes").matches("\\d{1,2}") ? "0" : "1";
			if (c.result.equals("0"))
				for (String k : new String[] { "bpMeasureTimes", "bgMeasureTimes" })
					a.f.put(k, String.valueOf(Integer.parseInt(c.p(k))));
		});
	}

	/** UpdateUser: checks the account and old password, then stores the profile (and the new password and photo when given). */
	private static void update(StubServer s, StubServer.Call c) {
		Account a = s.account(c.p("Username"));
		c.out("Message", "OK");
		if (a == null || !a.activated || a.suspended) {
			c.result = "2";
			c.out("Message", "This account cannot be changed.");
		} else if (!a.get("Password").equals(c.p.get("oldPwd")) || c.p("FirstName").isEmpty() || c.p("DisplayName").isEmpty()
				|| !c.p("Add_sec").matches("140[0-5]") || !c.p("Birthday").matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			c.result = "1";
			c.out("Message", a.get("Password").equals(c.p.get("oldPwd")) ? "A required value is missing or not valid." : "The old password is wrong.");
		} else {
			for (String k : new String[] { "FirstName", "DisplayName", "Cell", "Mail" })
				a.f.put(k, c.p(k));
			a.f.put("isMale", String.valueOf(Boolean.parseBoolean(c.p("isMale"))));
			a.f.put("Birthday", c.p("Birthday").substring(0, 10));
			a.f.put("Add_secCode", c.p("Add_sec"));
			if (c.p.get("Password") != null && !c.p.get("Password").isEmpty())
				a.f.put("Password", c.p.get("Password"));
			byte[] img = s.tempImages.remove(c.p("TempPhoto"));
			if (img != null) {
				a.f.put("imgProfileFile", a.name.toLowerCase() + "_" + c.p("TempPhoto"));
				s.images.put(a.get("imgProfileFile"), img);
			}
			c.result = "0";
		}
	}

	private static String check(StubServer s, StubServer.Call c) {
		String user = c.p("Username");
		c.result = user.isEmpty() ? "10" : s.account(user) != null ? "50" : "0";
		c.out("Message", user.isEmpty() ? "The account name is missing." : c.result.equals("50") ? "This account already exists." : "OK");
		return c.result;
	}
}
