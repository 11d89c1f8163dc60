/*
 * Adds nothing to HttpTransportGolden; the constructor only passes the service URL on.
 */
package com.meldarix.ecgbox.utility;

import org.ksoap2.transport.HttpTransportGolden;

/**
 * The ECG module's SOAP transport; it follows the app's transport, including the
 * "draveria.server" redirect.
 */
public class ECG_HttpTransportGolden extends HttpTransportGolden {
	public ECG_HttpTransportGolden(String url) {
		super(url);
	}
}
