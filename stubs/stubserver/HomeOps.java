// Stand-in for the app's SOAP web service: Home.asmx (the "Me" home page, trophies, news) and the news pages.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class HomeOps {
	/** The trophies in order: {name, what earns it}. */
	private static final String[][] TROPHIES = { { "Plan maker", "a weight-loss plan is set" },
			{ "Target reached", "the current weight is at or below the target weight" },
			{ "Team player", "you belong to a cheering group" },
			{ "Regular measurer", "weekly blood pressure or glucose measurements are planned" } };

	static void register(StubServer s) {
		// 0 and the member's home page, 4 the same page while no plan is set, 2 bad credentials (no page).
		s.op("Home", "GetNewHomeInfo_v3", c -> {
			Account a = c.auth();
			c.out("infoHtml", a == null ? null : home(s, a));
			c.result = a == null ? "2" : a.plan == null ? "4" : "0";
		});
		// As GetNewHomeInfo_v3, with the trophy page.
		s.op("Home", "GetNewAwardInfo_v2", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : a.plan == null ? "4" : "0";
			c.out("infoHtml", a == null ? null : awards(a));
		});
		// n1..n4 are 1 for each trophy earned, n5..n8 are 1 for each still to earn.
		s.op("Home", "GetAwardInfo", c -> {
			Account a = c.auth();
			for (int i = 0; i < 8; i++)
				c.out("n" + (i + 1), a == null ? "" : earned(a, i % 4) == i < 4 ? "1" : "0");
		});
		// 0 and the news items as a JSON array, 5 when there are none, 2 bad credentials.
		s.op("Home", "GetNewsList", c -> {
			Account a = c.auth();
			JSONArray list = new JSONArray();
			if (a != null)
				for (Map<String, String> n : s.news)
					list.put(new JSONObject(n));
			c.result = a == null ? "2" : list.length() == 0 ? "5" : "0";
			c.out("jsonNews", list.toString());
		});
		s.pages.put("/News/", x -> {
			for (Map<String, String> n : s.news)
				if (x.getRequestURI().getPath().equals("/News/" + n.get("serverId")))
					return "<html><body><h1>" + StubServer.esc(n.get("title")) + "</h1><h2>" + StubServer.esc(n.get("subtitle"))
							+ "</h2><p>" + StubServer.esc(n.get("time")) + "</p><p>" + StubServer.esc(n.get("body")) + "</p></body></html>";
			return null;
		});
	}

	/** Staff kind "news": title (required), subtitle, time (yyyy/MM/dd, today when left out), body, url (its own page when left out). */
	static void news(StubServer s, Map<String, String> v) {
		if (v.get("title") == null || v.get("title").trim().isEmpty())
			throw new IllegalArgumentException("title missing");
		Map<String, String> n = new LinkedHashMap<>();
		n.put("serverId", String.valueOf(s.news.size() + 1));
		n.put("time", v.containsKey("time") ? v.get("time") : new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
		n.put("title", v.get("title").trim());
		n.put("subtitle", v.containsKey("subtitle") ? v.get("subtitle") : "");
		n.put("newsUrl", v.containsKey("url") ? v.get("url") : s.baseUrl() + "/News/" + n.get("serverId"));
		n.put("body", v.containsKey("body") ? v.get("body") : "");
		s.news.add(n);
	}

	private static boolean earned(Account a, int trophy) {
		switch (trophy) {
		case 0:
			return a.plan != null;
		case 1:
			return a.plan != null && Double.parseDouble(a.plan.get("FtWeight")) <= Double.parseDouble(a.plan.get("TgWeight"));
		case 2:
			return !a.groups.isEmpty();
		default:
			return !a.get("bpMeasureTimes").matches("0?") || !a.get("bgMeasureTimes").matches("0?");
		}
	}

	private static String home(StubServer s, Account a) {
		StringBuilder h = new StringBuilder("<html><body><h2>Hello, ").append(StubServer.esc(a.get("DisplayName"))).append("</h2>");
		if (a.plan == null)
			h.append("<p>No weight-loss plan yet.</p>");
		else
			h.append("<p>Plan: from ").append(a.plan.get("FtWeight")).append(" kg to ").append(a.plan.get("TgWeight"))
					.append(" kg by ").append(a.plan.get("EndDate").substring(0, 10)).append(", ").append(a.plan.get("ReducingCalorie"))
					.append(" kcal less a day.</p>");
		int n = 0;
		for (int i = 0; i < TROPHIES.length; i++)
			n += earned(a, i) ? 1 : 0;
		return h.append("<p><a href=\"awards\">Trophies: ").append(n).append(" of ").append(TROPHIES.length).append("</a></p><p><a href=\"news\">News: ")
				.append(s.news.size()).append(" items</a></p></body></html>").toString();
	}

	private static String awards(Account a) {
		StringBuilder h = new StringBuilder("<html><body><h2>Trophies of ").append(StubServer.esc(a.get("DisplayName"))).append("</h2><ul>");
		for (int i = 0; i < TROPHIES.length; i++)
			h.append("<li>").append(TROPHIES[i][0]).append(": ").append(earned(a, i) ? "earned" : "not yet").append("</li>");
		return h.append("</ul><p><a href=\"awards\">What the trophies mean</a></p></body></html>").toString();
	}
}
