// Stand-in for ksoap2-android's SoapFault (library not served by any registry): a soap:Fault answer.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public String faultstring;

	public SoapFault(String faultstring) {
		super(faultstring);
		this.faultstring = faultstring;
	}
}
