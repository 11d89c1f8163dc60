// Stand-in for the app's SOAP web service: one member account of the in-memory store.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Account {
	/** Profile fields under their MemberRegister names. */
	static final String[] FIELDS = { "Password", "Mail", "FirstName", "DisplayName", "isMale", "isAgreement", "Cell",
			"Birthday", "Add_secCode", "code", "customerId", "imgProfileFile" };
	/** The Table0 columns of GetMemberPlan that a plan stores (the Cur* ones are worked out when answering). */
	static final String[] PLAN = { "MemberPlanId", "Age", "Gender", "Height", "StartDate", "EndDate", "SportCount",
			"SportOneMin", "Activity", "ReducingCalorie", "BreakfristST", "BreakfristET", "LunchST", "LunchET", "DinnerST",
			"DinnerET", "FtWeight", "TgWeight", "FtBodyFat", "TgBodyFat", "FtWaistline", "TgWaistline", "FtButtocks",
			"TgButtocks", "ForbiddenST", "ForbiddenET" };

	final String name;
	final Map<String, String> f = new HashMap<>();
	boolean activated, suspended;
	/** The current member plan by PLAN column, or null when the member has none. */
	Map<String, String> plan;
	/** GroupIdF of the cheer groups joined, the current (latest joined) last. */
	final List<String> groups = new ArrayList<>();
	/** Push tokens, each with its channel (GCM or AndroidPN). */
	final Map<String, String> tokens = new LinkedHashMap<>();
	/** Steps walked by day (yyyy/MM/dd). */
	final TreeMap<String, Integer> steps = new TreeMap<>();
	/** Weight records, blood-pressure and blood-glucose readings, oldest first, each its columns by name (see Rows). */
	final List<Map<String, String>> weights = new ArrayList<>(), pressures = new ArrayList<>(), sugars = new ArrayList<>();
	/** The row version the latest weight change got (GetMRecordVersion); 0 before any. */
	int weightVersion;

	Account(String name) {
		this.name = name;
		f.put("customerId", "229");
	}

	String get(String field) {
		String v = f.get(field);
		return v == null ? "" : v;
	}

	/** The FIELDS name matching k regardless of case ("email" means Mail). */
	static String field(String k) {
		if (k.equalsIgnoreCase("email"))
			return "Mail";
		for (String n : FIELDS)
			if (n.equalsIgnoreCase(k))
				return n;
		throw new IllegalArgumentException("unknown account field " + k);
	}
}
