/*
 * Subclass of ksoap2's HttpTransportSE whose only change is rewriting the endpoint URL once, at
 * construction.
 */
package org.ksoap2.transport;

/**
 * The app's SOAP transport. When the system property "draveria.server" is set (for example
 * "http://127.0.0.1:8080"), that value takes the place of the scheme, host and port of the URL given,
 * and the path ("/WebService/<File>.asmx") stays; otherwise the URL is used as given.
 */
public class HttpTransportGolden extends HttpTransportSE {
	public HttpTransportGolden(String url) {
		super(redirect(url));
	}

	private static String redirect(String url) {
		String server = System.getProperty("draveria.server");
		int host = url == null ? -1 : url.indexOf("://");
		// A null URL, an unset or empty property, or a URL without a scheme separator leaves the
		// URL untouched.
		if (server == null || server.length() == 0 || host < 0) return url;
		int path = url.indexOf('/', host + 3);
		// Trailing slashes are stripped from the property, so the joined URL has a single slash; a
		// URL with no path after the host yields the property alone.
		return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
	}
}
