package com.cylalix.wicity.core.net.http;

/** A queued HTTP request handed out by a RequestFeeder (the queue itself is not part of the app). */
class Request {
}
