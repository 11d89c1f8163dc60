/*
 * Passes the given endpoint URL straight to ksoap2's HttpTransportGolden and adds no behaviour of
 * its own.
 */
package com.meldarix.temperature.utility;

import org.ksoap2.transport.HttpTransportGolden;

/**
 * The temperature module's SOAP transport; it follows the app's transport, including the
 * "draveria.server" redirect.
 */
public class Temperature_HttpTransportGolden extends HttpTransportGolden {
	public Temperature_HttpTransportGolden(String url) {
		super(url);
	}
}
