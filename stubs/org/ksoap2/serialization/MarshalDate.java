// Stand-in for ksoap2-android's MarshalDate (library not served by any registry): java.util.Date as xsd:dateTime in UTC.
package org.ksoap2.serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MarshalDate implements Marshal {
	@Override
	public String writeInstance(Object value) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format((Date) value);
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("dateTime", Date.class, this);
	}
}
