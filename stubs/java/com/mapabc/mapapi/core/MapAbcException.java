/* Stand-in for the map SDK's error (outside library, not served): a failed search or routing request. */
package com.mapabc.mapapi.core;

public class MapAbcException extends Exception {
	public MapAbcException(String message) {
		super(message);
	}
}
