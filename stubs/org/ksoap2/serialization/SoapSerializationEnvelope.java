// Stand-in for ksoap2-android's SoapSerializationEnvelope (library not served by any registry): writes the
// request envelope of a flat SoapObject and reads the answer's Body into bodyIn (SoapObject or SoapFault).
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public Object bodyIn;
	public Object bodyOut;
	public boolean dotNet;
	public final int version;
	private final Map<Class<?>, String> types = new HashMap<Class<?>, String>();
	private final Map<Class<?>, Marshal> marshals = new HashMap<Class<?>, Marshal>();

	public SoapSerializationEnvelope(int version) {
		this.version = version;
		types.put(String.class, "string");
		types.put(Integer.class, "int");
		types.put(Long.class, "long");
		types.put(Boolean.class, "boolean");
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	void addMapping(String xsdType, Class<?> type, Marshal marshal) {
		types.put(type, xsdType);
		marshals.put(type, marshal);
	}

	/** The request document: bodyOut as the Body's one element, one child element per property. */
	public String write() {
		String year = version == VER10 ? "1999" : "2001";
		SoapObject body = (SoapObject) bodyOut;
		String tag = dotNet ? body.name : "n0:" + body.name;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<v:Envelope xmlns:i=\"http://www.w3.org/").append(year).append("/XMLSchema-instance\"")
				.append(" xmlns:d=\"http://www.w3.org/").append(year).append("/XMLSchema\"")
				.append(" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">")
				.append("<v:Header /><v:Body><").append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(body.namespace)).append("\">");
		for (PropertyInfo p : body.properties) {
			sb.append('<').append(p.name);
			if (p.value == null) {
				sb.append(" i:null=\"true\" />");
				continue;
			}
			Class<?> type = p.type instanceof Class && p.type != Object.class ? (Class<?>) p.type : p.value.getClass();
			String xsdType = types.get(type);
			// Values of any other class, a nested SoapObject included, throw here; ksoap2 writes a
			// nested SoapObject as child elements.
			if (xsdType == null) throw new RuntimeException("Cannot serialize: " + p.value);
			Marshal marshal = marshals.get(type);
			sb.append(" i:type=\"d:").append(xsdType).append("\">")
					.append(escape(marshal != null ? marshal.writeInstance(p.value) : p.value.toString()))
					.append("</").append(p.name).append('>');
		}
		return sb.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Reads an answer envelope: a soap:Fault becomes a SoapFault, any other first Body element a SoapObject. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
				&& "Header".equals(parser.getName())) {
			read(parser, true);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		bodyIn = null;
		if (parser.nextTag() != XmlPullParser.START_TAG) return;
		boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
		SoapObject body = (SoapObject) read(parser, true);
		// Only faultstring is kept; ksoap2's SoapFault also carries faultcode, faultactor and
		// detail.
		bodyIn = fault ? new SoapFault(body.getPropertySafelyAsString("faultstring")) : body;
	}

	/** An element with child elements (always so for the top one) becomes a SoapObject, a leaf with text
	 * that text, and an empty leaf an empty SoapObject "anyType", whose toString() is "anyType{}". */
	private static Object read(XmlPullParser parser, boolean top) throws IOException, XmlPullParserException {
		SoapObject so = new SoapObject(parser.getNamespace(), top ? parser.getName() : "anyType");
		StringBuilder text = new StringBuilder();
		for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) so.addProperty(parser.getName(), read(parser, false));
			else if (event == XmlPullParser.TEXT) text.append(parser.getText());
			else if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end of document");
		}
		// A leaf becomes a plain String here, where ksoap2 gives a SoapPrimitive; attributes such
		// as i:type, id and href are not read.
		return top || !so.properties.isEmpty() || text.length() == 0 ? so : text.toString();
	}
}
