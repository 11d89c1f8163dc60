/*
 * An IOException subtype that only carries a message; because it is checked, callers must catch or
 * declare it.
 */
package com.calrovia.ble.dfu;

import java.io.IOException;

public class HexFileValidationException extends IOException {

	    private static final long serialVersionUID = -6467104024030837875L;

	    public HexFileValidationException(String message) {
	        super(message);
	    }

	}
