/*
 * Receives the hub's whole time-ordered message map on each change.
 */
package com.garrevia.carfetee;

import java.util.TreeMap;

public interface MessageListener
{
	void onMessagesChanged( TreeMap messages );
}
