// Stand-in for the app's SOAP web service: Cheering.asmx (cheer groups, their messages, marks, replies and step ranking).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class CheeringOps {
	/** A message posted to a group: MESTYPEID 0 text, the marks given ("user/markType") and the replies. */
	static final class Msg {
		int id;
		String group, sender, text;
		long time;
		final Set<String> marks = new HashSet<>();
		/** Each {sender, MESTYPEID, text, time}. */
		final List<String[]> replies = new ArrayList<>();

		int count(String markType) {
			return (int) marks.stream().filter(m -> m.endsWith("/" + markType)).count();
		}
	}

	static void register(StubServer s) {
		List<Msg> msgs = new ArrayList<>();
		Random rnd = new Random(1);
		// 0 and the latest joined group, or empty groupIdF/groupName/Pwd when in none; 2 bad credentials, 4 no plan.
		s.op("Cheering", "GetCurrentGroup", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : a.plan == null ? "4" : "0";
			Map<String, String> g = a == null || a.groups.isEmpty() ? null : s.groups.get(a.groups.get(a.groups.size() - 1));
			c.out("groupIdF", g == null ? null : g.get("GroupIdF")).out("groupName", g == null ? null : g.get("GroupName"))
					.out("Pwd", g == null ? null : g.get("Pwd"));
		});
		// 0 and every group of the user with its member count (all of them, whatever LastUpdated says); 2 bad credentials.
		s.op("Cheering", "GetGroupListV2", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "0";
			if (a == null)
				return;
			StringBuilder x = new StringBuilder("<NewDataSet>");
			for (String id : a.groups) {
				Map<String, String> g = s.groups.get(id);
				row(x, "GroupList", "GroupName", g.get("GroupName"), "Pwd", g.get("Pwd"), "CreateDate", g.get("CreateDate"), "GroupIdF", id,
						"JoinState", "Y", "MemberCount", members(s, id).size());
			}
			c.out("groupList", x.append("</NewDataSet>")).out("LastUpdate", now("yyyy/MM/dd HH:mm:ss"));
		});
		// 0 a new group with the user in it, its code and join password; 3 the name is taken, 1 no name, 2 bad credentials.
		s.op("Cheering", "CreateGroupV2", c -> {
			Account a = c.auth();
			String name = c.p("groupName");
			c.result = a == null ? "2" : name.isEmpty() ? "1" : "0";
			for (Map<String, String> g : s.groups.values())
				if (g.get("GroupName").equalsIgnoreCase(name))
					c.result = "3";
			if (!c.result.equals("0"))
				return;
			String id = String.valueOf(10001 + s.groups.size()), pwd = String.format("%04d", rnd.nextInt(10000));
			Map<String, String> g = new LinkedHashMap<>();
			g.put("GroupIdF", id);
			g.put("GroupName", name);
			g.put("Pwd", pwd);
			g.put("CreateDate", now("yyyy/MM/dd HH:mm:ss"));
			g.put("Owner", a.name);
			s.groups.put(id, g);
			a.groups.add(id);
			c.out("groupIdF", id).out("pwd", pwd);
		});
		// 0 and the group's name when the code and password match (the group becomes the current one); 1 they do not, 2 bad credentials.
		s.op("Cheering", "JoinGroupV2", c -> {
			Account a = c.auth();
			Map<String, String> g = s.groups.get(c.p("groupIdF"));
			c.result = a == null ? "2" : g == null || !g.get("Pwd").equals(c.p("pwd")) ? "1" : "0";
			if (!c.result.equals("0"))
				return;
			a.groups.remove(g.get("GroupIdF"));
			a.groups.add(g.get("GroupIdF"));
			c.out("groupName", g.get("GroupName"));
		});
		// Legacy single-group view: leaves the current group. 0 left, 1 in no group, 2 bad credentials.
		s.op("Cheering", "QuitGroup", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : a.groups.isEmpty() ? "1" : "0";
			if (c.result.equals("0"))
				a.groups.remove(a.groups.size() - 1);
		});
		// 0 left the group, 1 not in it, 2 bad credentials.
		s.op("Cheering", "QuitGroupByGroupIdV2", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : a.groups.remove(c.p("groupIdF")) ? "0" : "1";
		});
		// 0 and the group's newest topN messages as MESJSON, with this user's mark flags; 1 not a member, 2 bad credentials.
		s.op("Cheering", "GetMessageListByGroupId_L10N", c -> {
			Account a = member(c, c.p("groupIdF"));
			if (a == null)
				return;
			StringBuilder j = new StringBuilder("[");
			int n = 0, top = num(c.p("topN"), 60);
			for (int i = msgs.size() - 1; i >= 0 && n < top; i--) {
				Msg m = msgs.get(i);
				if (!m.group.equals(c.p("groupIdF")))
					continue;
				obj(j, n++ > 0, "MessId", m.id, "haveDays", haveDays(s.account(m.sender)), "Message", l10n(m.text), "SenderName", m.sender,
						"CreateDate", time(m.time, "yyyy-MM-dd HH:mm:ss.SSS"), "Flag", 0, "HaveMark1", flag(m, a, "40"), "HaveMark2", flag(m, a, "41"),
						"HaveMark3", flag(m, a, "42"), "Mark1Count", m.count("40"), "Mark2Count", m.count("41"), "Mark3Count", m.count("42"),
						"ReplayCount", m.replies.size());
			}
			c.out("LastUpdate", now("yyyy/MM/dd HH:mm:ss")).out("MESJSON", j.append(']'));
		});
		// 0 and the members with their plan progress and steps; 1 not a member, 2 bad credentials.
		s.op("Cheering", "GetFriendListByGroupIdV3", c -> {
			if (member(c, c.p("groupIdF")) == null)
				return;
			StringBuilder x = new StringBuilder("<NewDataSet>");
			for (Account m : members(s, c.p("groupIdF")))
				friend(x, s, m, false);
			c.out("LastUpdate", now("yyyy/MM/dd HH:mm:ss")).out("friendList", x.append("</NewDataSet>"));
		});
		// 0 and the members' display names and avatar addresses; 1 not a member, 2 bad credentials.
		s.op("Cheering", "GetFriendProfileListByGroupId", c -> {
			if (member(c, c.p("groupIdF")) == null)
				return;
			StringBuilder x = new StringBuilder("<NewDataSet>");
			for (Account m : members(s, c.p("groupIdF")))
				row(x, "FriendsProfile", "Username", m.name, "DisplayName", m.get("DisplayName"), "ProfileImgUrl", avatar(s, m), "JoinState", "Y");
			c.out("LastUpdate", now("yyyy/MM/dd HH:mm:ss")).out("friendProfileList", x.append("</NewDataSet>"));
		});
		// 0 posted to each listed group the user belongs to (none listed: the current group); 1 no text or no such group, 2 bad credentials.
		s.op("Cheering", "UploadMESByGroupIdList_L10N", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : "1";
			if (a == null || c.p("message").isEmpty())
				return;
			String list = c.p("groupIdFList").isEmpty() && !a.groups.isEmpty() ? a.groups.get(a.groups.size() - 1) : c.p("groupIdFList");
			for (String g : list.split(","))
				if (a.groups.contains(g.trim())) {
					Msg m = new Msg();
					m.id = msgs.size() + 1;
					m.group = g.trim();
					m.sender = a.name;
					m.text = c.p("message");
					m.time = System.currentTimeMillis();
					msgs.add(m);
					c.result = "0";
				}
		});
		// 0 the reply is added to the message; 1 no text, no such message or not a member, 2 bad credentials.
		s.op("Cheering", "UploadMessageReplay_L10N", c -> {
			Msg m = message(c, msgs);
			if (m == null)
				return;
			if (c.p("message").isEmpty())
				c.result = "1";
			else
				m.replies.add(new String[] { c.auth().name, "0", c.p("message"), String.valueOf(System.currentTimeMillis()) });
		});
		// 0 and the replies to the message, oldest first, as MESJSON; 1 no such message or not a member, 2 bad credentials.
		s.op("Cheering", "GetMESReplay_L10N", c -> {
			Msg m = message(c, msgs);
			if (m == null)
				return;
			StringBuilder j = new StringBuilder("[");
			for (String[] r : m.replies)
				obj(j, j.length() > 1, "SenderName", r[0], "MESTYPEID", Integer.parseInt(r[1]), "Message", r[2], "CreateDate",
						time(Long.parseLong(r[3]), "yyyy-MM-dd HH:mm:ss.SSS"));
			c.out("LastUpdate", now("yyyy/MM/dd HH:mm:ss")).out("MESJSON", j.append(']'));
		});
		// 0 the user's mark (40 good, 41 neutral, 42 bad) is counted once and leaves a system reply; 1 already given or no such message.
		s.op("Cheering", "UploadCommand_L10N", c -> {
			Msg m = message(c, msgs);
			String type = c.p("markType");
			if (m == null)
				return;
			if (!type.matches("4[012]") || !m.marks.add(c.auth().name + "/" + type))
				c.result = "1";
			else
				m.replies.add(new String[] { c.auth().name, type, "", String.valueOf(System.currentTimeMillis()) });
		});
		// 0 and each member's steps between startDate and endDate (yyyy/MM/dd), most first; 1 not a member, 2 bad credentials.
		s.op("Cheering", "GetStepRank", c -> {
			if (member(c, c.p("groupIdF")) == null)
				return;
			String from = day(c.p("startDate")), to = day(c.p("endDate"));
			List<Account> ms = members(s, c.p("groupIdF"));
			ms.sort((x, y) -> Integer.compare(steps(y, from, to), steps(x, from, to)));
			StringBuilder j = new StringBuilder("[");
			for (Account m : ms)
				obj(j, j.length() > 1, "Username", m.name, "Steps", String.valueOf(steps(m, from, to)), "JoinState", "Y");
			c.out("LastUpdate", now("yyyy/MM/dd HH:mm:ss")).out("jsonRank", j.append(']'));
		});
		// Legacy: the current group's newest topN messages as XML (empty when none or bad credentials); no result code.
		s.op("Cheering", "GetMessage", c -> {
			Account a = c.auth();
			String g = a == null || a.groups.isEmpty() ? "" : a.groups.get(a.groups.size() - 1);
			StringBuilder x = new StringBuilder();
			for (int i = msgs.size() - 1, top = num(c.p("topN"), 60); i >= 0 && top > 0; i--) {
				Msg m = msgs.get(i);
				if (!m.group.equals(g))
					continue;
				top--;
				row(x, "Message", "MessId", m.id, "SenderName", m.sender, "haveDays", haveDays(s.account(m.sender)), "Message", l10n(m.text),
						"ProfileImgUrl", avatar(s, s.account(m.sender)), "CreateDate", time(m.time, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"), "Flag", 0,
						"HaveMark1", flag(m, a, "40"), "HaveMark2", flag(m, a, "41"), "HaveMark3", flag(m, a, "42"), "Mark1Count", m.count("40"),
						"Mark2Count", m.count("41"), "Mark3Count", m.count("42"), "ReplayCount", m.replies.size());
			}
			c.out("messageList", x.length() == 0 ? "" : "<NewDataSet>" + x + "</NewDataSet>");
		});
		// Legacy: the members of the user's current group with their progress; no result code.
		s.op("Cheering", "GetFriends", c -> {
			Account a = c.auth();
			StringBuilder x = new StringBuilder("<NewDataSet>");
			if (a != null && !a.groups.isEmpty())
				for (Account m : members(s, a.groups.get(a.groups.size() - 1)))
					friend(x, s, m, true);
			c.out("replayList", x.append("</NewDataSet>"));
		});
		// Staff: steps a member walked on a day (the band and sport uploads land in other areas): username, date (yyyy/MM/dd, today), steps.
		s.staffKind("steps", v -> {
			Account a = s.account(v.get("username"));
			if (a == null)
				throw new IllegalArgumentException("no account " + v.get("username"));
			a.steps.put(v.containsKey("date") ? day(v.get("date")) : now("yyyy/MM/dd"), Integer.parseInt(v.getOrDefault("steps", "0").trim()));
		});
	}

	/** The caller when it belongs to the group, else null with result 2 (bad credentials) or 1. */
	private static Account member(StubServer.Call c, String group) {
		Account a = c.auth();
		c.result = a == null ? "2" : a.groups.contains(group) ? "0" : "1";
		return c.result.equals("0") ? a : null;
	}

	/** The message messId when the caller belongs to its group, else null with result 2 or 1. */
	private static Msg message(StubServer.Call c, List<Msg> msgs) {
		int id = num(c.p("messId"), 0);
		Msg m = id < 1 || id > msgs.size() ? null : msgs.get(id - 1);
		Account a = member(c, m == null ? "" : m.group);
		return a == null ? null : m;
	}

	private static List<Account> members(StubServer s, String group) {
		List<Account> r = new ArrayList<>();
		for (Account a : s.accounts.values())
			if (a.groups.contains(group))
				r.add(a);
		return r;
	}

	/** A member's Friends row: plan progress (current weight: the starting one until weight records are kept), steps. */
	private static void friend(StringBuilder x, StubServer s, Account m, boolean legacy) {
		float first = plan(m, "FtWeight"), target = plan(m, "TgWeight"), last = first;
		String today = now("yyyy/MM/dd"), week = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - 6 * 86400000L));
		List<Object> kv = new ArrayList<>(List.of("Username", m.name, "haveDays", haveDays(m), "FirstWeight", first, "TargetWeight", target,
				"LastWeight", last, "Reduction", first - last, "ReachedRate", first == target ? 0f : (first - last) / (first - target), "JoinState", "Y",
				"BPReachedRate", -1, "BGReachedRate", -1, "todaySteps", steps(m, today, today), "weekSteps", steps(m, week, today)));
		if (legacy)
			kv.addAll(0, List.of("UserId", new ArrayList<>(s.accounts.values()).indexOf(m) + 1, "ProfileImgUrl", avatar(s, m)));
		row(x, "Friends", kv.toArray());
	}

	private static float plan(Account a, String k) {
		try {
			return a.plan == null ? 0 : Float.parseFloat(a.plan.get(k));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Days since the member's plan started (0 without one). */
	private static int haveDays(Account a) {
		try {
			Date start = new SimpleDateFormat("yyyy/MM/dd").parse(day(a.plan.get("StartDate")));
			return (int) Math.max(0, (System.currentTimeMillis() - start.getTime()) / 86400000L);
		} catch (Exception e) {
			return 0;
		}
	}

	private static int steps(Account a, String from, String to) {
		return a.steps.subMap(from, true, to, true).values().stream().mapToInt(Integer::intValue).sum();
	}

	private static String avatar(StubServer s, Account a) {
		return s.baseUrl() + "/WebService/ProfileImages/" + (a != null && a.f.containsKey("imgProfileFile") ? a.get("imgProfileFile") : "pic_mug_shot.png");
	}

	/** 1 while the user may still give the mark. */
	private static int flag(Msg m, Account a, String type) {
		return a != null && m.marks.contains(a.name + "/" + type) ? 0 : 1;
	}

	/** A user's text as the app's multi-language message form (MESTYPEID 0: shown as it is). */
	private static String l10n(String text) {
		StringBuilder j = new StringBuilder("[");
		return obj(j, false, "MESTYPEID", 0, "MES", text).append(']').toString();
	}

	/** "yyyy/MM/dd" of a date written with / or -, possibly with a time after it. */
	static String day(String d) {
		String t = d == null ? "" : d.trim().replace('-', '/');
		return t.length() > 10 ? t.substring(0, 10) : t;
	}

	static String now(String format) {
		return time(System.currentTimeMillis(), format);
	}

	private static String time(long t, String format) {
		return new SimpleDateFormat(format).format(new Date(t));
	}

	private static int num(String v, int dflt) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/** Appends <tag><k>v</k>...</tag> for the name/value pairs. */
	static StringBuilder row(StringBuilder x, String tag, Object... kv) {
		x.append('<').append(tag).append('>');
		for (int i = 0; i < kv.length; i += 2)
			x.append('<').append(kv[i]).append('>').append(StubServer.esc(String.valueOf(kv[i + 1]))).append("</").append(kv[i]).append('>');
		return x.append("</").append(tag).append('>');
	}

	/** Appends a JSON object of the name/value pairs (numbers bare, the rest as strings), after a comma when asked. */
	private static StringBuilder obj(StringBuilder j, boolean comma, Object... kv) {
		j.append(comma ? ",{" : "{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			j.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":");
			if (v instanceof Number)
				j.append(v);
			else
				j.append('"').append(String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")).append('"');
		}
		return j.append('}');
	}
}
