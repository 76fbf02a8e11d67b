/*
 * Stand-in for the Bugout crash SDK (Bugout): own code written from its caller
 * com.elvono.internet.app.App. init keeps the config in h.a and does nothing else: no crash
 * handler, no files, no network, and it never throws.
 */
package com.testin.agent;

import com.testin.agent.a.h;

public class Bugout {

	public static void init(BugoutConfig config) {
		h.a = config;
	}
}
