package com.cylalix.wicity.core.net;

/**
 * Result of a ResourceLoader request, delivered on the main thread: either the whole body or an
 * error (HTTP status, or a negative code when no answer came) with a readable description.
 */
public interface OnLoadListener {
	void data(byte[] data, int length, String url, int id);

	void error(int errorCode, String description, String failingUrl, int id);
}
