// Stand-in for the app's SOAP web service (the real /WebService/*.asmx host can't be had): loopback HTTP server, in-memory store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serves POST /WebService/&lt;File&gt;.asmx (SOAP 1.1, document/literal as ASMX answers it), GET
 * /WebService/ProfileImages/&lt;file&gt; and the staff entry point POST /staff/&lt;kind&gt; (form-encoded).
 * Operations are handlers keyed by "lower-case asmx/Operation"; each area class registers its own.
 */
public class StubServer {
	/** One operation: reads c's parameters and the store, sets c's result and out-parameters. */
	interface Op { void run(Call c) throws Exception; }

	private final HttpServer http;
	private final Map<String, Op> ops = new HashMap<>();
	private final Map<String, String> opNames = new HashMap<>();
	private final List<String> called = new ArrayList<>();
	private final List<String[]> mails = new ArrayList<>();
	/** Accounts by lower-cased user name. */
	final Map<String, Account> accounts = new LinkedHashMap<>();
	/** Profile images: temporary uploads by file name, and stored ones by the name GetUserInfo gives. */
	final Map<String, byte[]> tempImages = new HashMap<>(), images = new HashMap<>();
	/** Cheer groups by GroupIdF, each its columns (GroupName, Pwd, CreateDate, ...). */
	final Map<String, Map<String, String>> groups = new LinkedHashMap<>();
	/** Staff kinds other than "account", each registered by the area whose store it fills. */
	private final Map<String, Consumer<Map<String, String>>> staffKinds = new HashMap<>();
	/** News items entered by staff, each its GetNewsList fields and body, in order. */
	final List<Map<String, String>> news = new ArrayList<>();
	/** Pages served on GET under a path prefix (news items, the shop portal), each made for the request. */
	final Map<String, Page> pages = new HashMap<>();

	interface Page { String html(HttpExchange x) throws Exception; }
	/** Meals, dietitian comments and manual sport records. */
	final DietSportData dietSport = new DietSportData();

	private StubServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		AuthenticateOps.register(this);
		MemberRegisterOps.register(this);
		PlanOps.register(this);
		MeasurementOps.register(this);
		HistoryRecordOps.register(this);
		BloodPressureOps.register(this);
		BloodSugarOps.register(this);
		CheeringOps.register(this);
		SPOps.register(this);
		NurseServiceOps.register(this);
		DeviceTokenOps.register(this);
		HomeOps.register(this);
		ShopOps.register(this);
		DietOps.register(this);
		HistoryDietOps.register(this);
		SportOps.register(this);
		BandOps.register(this);
	}

	/** Starts on a free loopback port; its dispatcher thread is a daemon, so it never keeps the JVM alive. */
	public static StubServer start() {
		try {
			StubServer s = new StubServer();
			Thread t = new Thread(s.http::start);
			t.setDaemon(true);
			t.start();
			t.join();
			return s;
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Staff entry point (also POST /staff/KIND). Kind "account": username, password, email, activated, suspended, and profile fields; the other kinds are the areas' (see staffKind callers). */
	public synchronized void staff(String kind, Map<String, String> values) {
		if (staffKinds.containsKey(kind)) {
			staffKinds.get(kind).accept(values);
			return;
		}
		if (kind.equals("news")) {
			HomeOps.news(this, values);
			return;
		}
		if (kind.equals("dietcomment")) { // a dietitian's comment on meals: HistoryDietOps.staffComment
			HistoryDietOps.staffComment(this, values);
			return;
		}
		if (!kind.equals("account"))
			throw new IllegalArgumentException("unknown staff kind " + kind);
		String user = values.get("username");
		if (user == null || user.trim().isEmpty())
			throw new IllegalArgumentException("username missing");
		Account a = accounts.get(user.trim().toLowerCase());
		if (a == null) {
			a = new Account(user.trim());
			a.activated = true;
			a.f.put("FirstName", a.name);
			a.f.put("DisplayName", a.name);
			a.f.put("isMale", "false");
			a.f.put("Birthday", "1970-01-01");
			a.f.put("Add_secCode", "1400");
			accounts.put(a.name.toLowerCase(), a);
		}
		for (Map.Entry<String, String> e : values.entrySet()) {
			String k = e.getKey(), v = e.getValue();
			if (k.equals("username"))
				continue;
			if (k.equals("activated"))
				a.activated = Boolean.parseBoolean(v);
			else if (k.equals("suspended"))
				a.suspended = Boolean.parseBoolean(v);
			else
				a.f.put(Account.field(k), v);
		}
	}

	/** The mails the server "sent", each {to, subject, body}. */
	public synchronized List<String[]> sentMails() {
		return new ArrayList<>(mails);
	}

	/** The operations called so far, each "Asmx/Operation". */
	public synchronized List<String> operations() {
		return new ArrayList<>(called);
	}

	void op(String asmx, String name, Op h) {
		ops.put(asmx.toLowerCase() + "/" + name, h);
		opNames.put(asmx.toLowerCase() + "/" + name, asmx + "/" + name);
	}

	void staffKind(String kind, Consumer<Map<String, String>> k) {
		staffKinds.put(kind, k);
	}

	void mail(String to, String subject, String body) {
		mails.add(new String[] { to, subject, body });
	}

	Account account(String user) {
		return user == null ? null : accounts.get(user.trim().toLowerCase());
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			byte[] in = x.getRequestBody().readAllBytes();
			if (path.startsWith("/staff/") && x.getRequestMethod().equals("POST")) {
				Map<String, String> v = new LinkedHashMap<>();
				for (String kv : new String(in, StandardCharsets.UTF_8).split("&")) {
					int i = kv.indexOf('=');
					if (i > 0)
						v.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
				try {
					staff(path.substring(7), v);
					send(x, 200, "text/plain", "ok");
				} catch (IllegalArgumentException e) {
					send(x, 400, "text/plain", e.getMessage());
				}
			} else if (path.startsWith("/WebService/ProfileImages/")) {
				byte[] img;
				synchronized (this) {
					img = images.get(path.substring(path.lastIndexOf('/') + 1));
				}
				if (img == null)
					send(x, 404, "text/plain", "not found");
				else {
					x.getResponseHeaders().set("Content-Type", "image/jpeg");
					x.sendResponseHeaders(200, img.length);
					x.getResponseBody().write(img);
				}
			} else if (x.getRequestMethod().equals("GET") && pages.containsKey(path.substring(0, path.lastIndexOf('/') + 1))) {
				String html;
				try {
					synchronized (this) {
						html = pages.get(path.substring(0, path.lastIndexOf('/') + 1)).html(x);
					}
				} catch (Exception e) {
					html = null;
				}
				if (html == null)
					send(x, 404, "text/plain", "not found");
				else
					send(x, 200, "text/html; charset=utf-8", html);
			} else if (path.toLowerCase().endsWith(".asmx") && x.getRequestMethod().equals("POST"))
				soap(x, path.substring(path.lastIndexOf('/') + 1, path.length() - 5), in);
			else
				send(x, 404, "text/plain", "not found");
		} finally {
			x.close();
		}
	}

	private void soap(HttpExchange x, String file, byte[] in) throws IOException {
		Call c;
		Op h;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());
			Element env = b.parse(new ByteArrayInputStream(in)).getDocumentElement();
			Element body = child(env, "Body"), m = body == null ? null : child(body, null);
			if (m == null)
				throw new IllegalArgumentException("no operation element in the SOAP body");
			c = new Call(this, m.getLocalName());
			for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					c.p.put(n.getLocalName(), "true".equals(((Element) n).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null"))
							|| "true".equals(((Element) n).getAttributeNS("http://www.w3.org/1999/XMLSchema-instance", "null")) ? null : n.getTextContent());
			h = ops.get(file.toLowerCase() + "/" + c.op);
			if (h == null)
				throw new IllegalArgumentException("unknown operation " + file + ".asmx/" + c.op);
		} catch (Exception e) {
			fault(x, "soap:Client", e.getMessage());
			return;
		}
		StringBuilder sb = new StringBuilder();
		try {
			synchronized (this) {
				called.add(opNames.get(file.toLowerCase() + "/" + c.op));
				h.run(c);
			}
		} catch (Exception e) {
			fault(x, "soap:Server", String.valueOf(e));
			return;
		}
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
				.append(c.op).append("Response xmlns=\"http://tempuri.org/\">");
		Map<String, String> out = new LinkedHashMap<>();
		if (c.result != null)
			out.put(c.op + "Result", c.result);
		out.putAll(c.out);
		for (Map.Entry<String, String> e : out.entrySet())
			if (e.getValue() == null || e.getValue().isEmpty())
				sb.append('<').append(e.getKey()).append(" />");
			else
				sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
		sb.append("</").append(c.op).append("Response></soap:Body></soap:Envelope>");
		for (String[] hd : c.headers)
			x.getResponseHeaders().add(hd[0], hd[1]);
		send(x, 200, "text/xml; charset=utf-8", sb.toString());
	}

	private static Element child(Element e, String localName) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private void fault(HttpExchange x, String code, String msg) throws IOException {
		send(x, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>"
				+ code + "</faultcode><faultstring>" + esc(String.valueOf(msg)) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange x, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	/** One SOAP request: operation, parameters, and the answer being built. */
	static final class Call {
		final StubServer s;
		final String op;
		final Map<String, String> p = new HashMap<>();
		/** Out-parameters in order; a null or empty value is sent as an empty element (read by the client as anyType{}). */
		final Map<String, String> out = new LinkedHashMap<>();
		/** HTTP headers of the answer, each {name, value} (the shop portal's Set-Cookie). */
		final List<String[]> headers = new ArrayList<>();
		String result;

		Call(StubServer s, String op) {
			this.s = s;
			this.op = op;
		}

		/** The first of the named parameters that was sent, trimmed; "" when none. */
		String p(String... names) {
			for (String n : names)
				if (p.get(n) != null)
					return p.get(n).trim();
			return "";
		}

		Call out(String name, Object value) {
			out.put(name, value == null ? null : String.valueOf(value));
			return this;
		}

		/** The account named by the request's account and password parameters, or null when they do not match an active account. */
		Account auth() {
			Account a = s.account(p("id", "userAccount", "UserAccount", "Username", "username"));
			String pwd = p.get("password") != null ? p.get("password") : p.get("Password");
			return a != null && a.activated && !a.suspended && a.get("Password").equals(pwd) ? a : null;
		}
	}
}
