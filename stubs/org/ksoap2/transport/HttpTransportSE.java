// Stand-in for ksoap2-android's HttpTransportSE (library not served by any registry): POSTs the envelope over
// HttpURLConnection and parses the answer with XmlPull into envelope.bodyIn.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {
	private static final int TIMEOUT = 20000;
	private final String url;
	/** When set, the answer's text is kept in responseDump. */
	public boolean debug;
	public String responseDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		call(soapAction, envelope, null);
	}

	/** Sends extra request headers (HeaderProperty, may be null) and returns the answer's headers, one per value. */
	public List call(String soapAction, SoapSerializationEnvelope envelope, List headers)
			throws IOException, XmlPullParserException {
		byte[] request = envelope.write().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("SOAPAction", soapAction);
			// The Content-Type is always text/xml here, whatever the envelope's SOAP version;
			// ksoap2-android sends application/soap+xml for SOAP 1.2 envelopes.
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			if (headers != null) {
				for (Object header : headers) {
					HeaderProperty property = (HeaderProperty) header;
					connection.setRequestProperty(property.getKey(), property.getValue());
				}
			}
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			// ASMX answers a soap:Fault with status 500; its envelope is read like any other answer.
			InputStream in = status == 200 ? connection.getInputStream() : status == 500 ? connection.getErrorStream() : null;
			if (in == null) throw new IOException("HTTP request failed, HTTP status: " + status);
			byte[] response = in.readAllBytes();
			in.close();
			List<HeaderProperty> answerHeaders = new ArrayList<HeaderProperty>();
			for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
				if (entry.getKey() == null) continue;
				for (String value : entry.getValue()) answerHeaders.add(new HeaderProperty(entry.getKey(), value));
			}
			// Only the answer is kept when debug is set; ksoap2-android's transport also keeps the
			// request text in requestDump.
			responseDump = debug ? new String(response, "UTF-8") : null;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new ByteArrayInputStream(response), null);
			envelope.parse(parser);
			return answerHeaders;
		} finally {
			connection.disconnect();
		}
	}
}
