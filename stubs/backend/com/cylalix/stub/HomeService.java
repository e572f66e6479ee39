package com.cylalix.stub;

/** Routes of the backend stand-in for one area of the app (see Backend). */
final class HomeService {

	private HomeService() {
	}

	static void register() {
	}
}
