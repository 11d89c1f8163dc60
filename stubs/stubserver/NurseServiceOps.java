// Stand-in for the app's SOAP web service: NurseService.asmx (questions to the nurse or SP team).
package stubserver;

import java.util.ArrayList;
import java.util.List;

final class NurseServiceOps {
	static void register(StubServer s) {
		// Questions asked, each {user, time, content}.
		List<String[]> questions = new ArrayList<>();
		s.recordKind("questions", x -> questions.stream().map(q -> q[0] + " time=" + q[1] + ", content=" + q[2]).toList());
		// 0 the question is kept, 1 it is empty, 2 bad credentials.
		s.op("NurseService", "SendQuestion", c -> {
			Account a = c.auth();
			c.result = a == null ? "2" : c.p("content").isEmpty() ? "1" : "0";
			if (c.result.equals("0"))
				questions.add(new String[] { a.name, CheeringOps.now("yyyy/MM/dd HH:mm:ss"), c.p("content") });
		});
	}
}
