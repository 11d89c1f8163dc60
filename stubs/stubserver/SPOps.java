// Stand-in for the app's SOAP web service: SP.asmx (service providers, subscriptions, their weekly comments, questionnaires).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SPOps {
	static void register(StubServer s) {
		// Providers by SPID; subscription status by "user/SPID" (1201 subscribed, 1202 ended; none: 1200); comments; answers.
		Map<String, Map<String, String>> sps = new LinkedHashMap<>();
		Map<String, String> status = new HashMap<>(), feeds = new HashMap<>(), serials = new HashMap<>();
		List<Map<String, String>> comments = new ArrayList<>();
		// 0 and the providers of the user's customer with the user's status for each; 2 bad credentials.
		s.op("SP", "GetServiceProviders_v2", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a == null)
				return;
			StringBuilder x = new StringBuilder("<NewDataSet>");
			for (Map<String, String> p : sps.values())
				if (p.get("CustomerID").equals(a.get("customerId")))
					CheeringOps.row(x, "GetServiceProviders", "SPID", p.get("SPID"), "SPName", p.get("SPName"), "SPServiceLevel", p.get("SPServiceLevel"),
							"SPDescription", p.get("SPDescription"), "Phone", p.get("Phone"), "CustomerID", p.get("CustomerID"),
							"Status", status.getOrDefault(a.name + "/" + p.get("SPID"), "1200"), "ProfileImgUrl", p.get("ProfileImgUrl"), "OpenReg", p.get("OpenReg"));
			c.out("SPList", x.append("</NewDataSet>"));
		});
		// 0 subscribed (the provider is the user's customer's, open for registration, and not already subscribed); 1 not, 2 bad credentials.
		s.op("SP", "AddSPCustomer", c -> {
			Account a = c.auth();
			Map<String, String> p = sps.get(c.p("SPID"));
			c.result = a == null ? "2" : p == null || !p.get("CustomerID").equals(c.p("CustomerID")) || !p.get("CustomerID").equals(a.get("customerId"))
					|| !Boolean.parseBoolean(p.get("OpenReg")) || "1201".equals(status.get(a.name + "/" + c.p("SPID"))) ? "1" : "0";
			if (c.result.equals("0"))
				status.put(a.name + "/" + c.p("SPID"), "1201");
		});
		// 0 the subscription ended and the feedback kept; 1 not subscribed, 2 bad credentials.
		s.op("SP", "RejectSP", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "1201".equals(status.get(a.name + "/" + c.p("SPID"))) ? "0" : "1";
			if (c.result.equals("0")) {
				status.put(a.name + "/" + c.p("SPID"), "1202");
				feeds.put("reject/" + a.name + "/" + c.p("SPID"), c.p("feedback"));
			}
		});
		// 0 and the comments written to the user in the last seven days, newest first; 2 bad credentials.
		s.op("SP", "GetWeekComments", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a == null)
				return;
			String from = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - 6 * 86400000L));
			StringBuilder x = new StringBuilder("<NewDataSet>");
			for (int i = comments.size() - 1; i >= 0; i--) {
				Map<String, String> m = comments.get(i), p = sps.get(m.get("SPID"));
				if (m.get("user").equalsIgnoreCase(a.name) && m.get("CommentDate").compareTo(from) >= 0)
					CheeringOps.row(x, "GetWeekComments", "DisplayName", p.get("SPName"), "TxDate", m.get("CommentDate"), "CommentDate", m.get("CommentDate"),
							"ProfileImgUrl", p.get("ProfileImgUrl"), "Comment", m.get("Comment"), "Abstract", m.get("Abstract"), "Phone", p.get("Phone"),
							"CommentId", m.get("CommentId"), "isNews", m.get("isNews"), "isQA", m.get("isQA"), "NeedFeed", m.get("NeedFeed"));
			}
			c.out("comments", x.append("</NewDataSet>"));
		});
		// 0 the questionnaire answers kept for the user's comment; 1 no such comment, 2 bad credentials.
		s.op("SP", "SendGratification", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "1";
			for (Map<String, String> m : comments)
				if (a != null && m.get("CommentId").equals(c.p("commentId")) && m.get("user").equalsIgnoreCase(a.name)) {
					feeds.put(m.get("CommentId"), c.p("feed"));
					c.result = "0";
				}
		});
		// 0 the user may use the SP features (subscribed to a provider or holding an SP serial number), 1 not, 2 bad credentials.
		s.op("SP", "checkSPPermission", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : serials.containsKey(a.name) || status.entrySet().stream()
					.anyMatch(e -> e.getKey().startsWith(a.name + "/") && e.getValue().equals("1201")) ? "0" : "1";
		});
		// 0 the SP serial number is kept for the user, 1 none given, 2 bad credentials.
		s.op("SP", "setSPSerialNumber", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : c.p("sn").isEmpty() ? "1" : "0";
			if (c.result.equals("0"))
				serials.put(a.name, c.p("sn"));
		});
		// The questionnaire answers (feedback) kept for each comment, and the feedback given when leaving a provider.
		s.recordKind("answers", x -> comments.stream().filter(m -> feeds.containsKey(m.get("CommentId")))
				.map(m -> m.get("user") + " CommentId=" + m.get("CommentId") + ", SPID=" + m.get("SPID") + ", feed=" + feeds.get(m.get("CommentId"))).toList());
		s.recordKind("feedbacks", x -> feeds.entrySet().stream().filter(e -> e.getKey().startsWith("reject/"))
				.map(e -> e.getKey().split("/")[1] + " SPID=" + e.getKey().split("/")[2] + ", feedback=" + e.getValue()).toList());
		// Staff: a provider: spid, name, level, url (its detail page), phone, customerid (229), img (avatar address), openreg (true).
		s.staffKind("provider", v -> {
			if (v.getOrDefault("name", "").trim().isEmpty())
				throw new IllegalArgumentException("name missing");
			Map<String, String> p = new HashMap<>();
			p.put("SPID", v.getOrDefault("spid", String.valueOf(sps.size() + 1)).trim());
			p.put("SPName", v.get("name").trim());
			p.put("SPServiceLevel", v.getOrDefault("level", ""));
			p.put("SPDescription", v.getOrDefault("url", ""));
			p.put("Phone", v.getOrDefault("phone", ""));
			p.put("CustomerID", v.getOrDefault("customerid", "229"));
			p.put("ProfileImgUrl", v.getOrDefault("img", s.baseUrl() + "/WebService/ProfileImages/pic_mug_shot.png"));
			p.put("OpenReg", String.valueOf(Boolean.parseBoolean(v.getOrDefault("openreg", "true"))));
			sps.put(p.get("SPID"), p);
		});
		// Staff: a provider's comment to a member: username, spid, comment (HTML), abstract, date (yyyy/MM/dd, today), needfeed, isnews, isqa (0/1).
		s.staffKind("comment", v -> {
			if (s.account(v.get("username")) == null || !sps.containsKey(v.getOrDefault("spid", "").trim()))
				throw new IllegalArgumentException("unknown username or spid");
			Map<String, String> m = new HashMap<>();
			m.put("CommentId", String.valueOf(comments.size() + 1));
			m.put("user", v.get("username").trim());
			m.put("SPID", v.get("spid").trim());
			m.put("Comment", v.getOrDefault("comment", ""));
			m.put("Abstract", v.getOrDefault("abstract", ""));
			m.put("CommentDate", v.containsKey("date") ? CheeringOps.day(v.get("date")) : CheeringOps.now("yyyy/MM/dd"));
			for (String k : new String[] { "NeedFeed", "isNews", "isQA" })
				m.put(k, "1".equals(v.get(k.toLowerCase())) ? "1" : "0");
			comments.add(m);
		});
	}
}
