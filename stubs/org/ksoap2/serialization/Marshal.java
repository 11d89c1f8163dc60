// Stand-in for ksoap2-android's Marshal (library not served by any registry): writes one Java type as xsd text.
package org.ksoap2.serialization;

public interface Marshal {
	String writeInstance(Object value);

	void register(SoapSerializationEnvelope envelope);
}
