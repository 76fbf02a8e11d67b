/*
 * Stand-in for the Bugout crash SDK (com.testin.agent.a.h): own code written from its readers
 * com.testin.agent.Bugout and com.testin.agent.c.ReportHeader. Holds the config given to
 * Bugout.init, or null before it.
 */
package com.testin.agent.a;

import com.testin.agent.BugoutConfig;

public class h {

	public static BugoutConfig a;
}
