package com.cylalix.stub;

/** Routes of the backend stand-in for one area of the app (see Backend). */
final class CoreService {

	private CoreService() {
	}

	static void register() {
	}
}
