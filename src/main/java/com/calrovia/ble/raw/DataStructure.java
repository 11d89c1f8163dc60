/*
 * Empty marker type that lets single fields and loop groups share one structure list.
 */
package com.calrovia.ble.raw;

public interface DataStructure {
	
}
