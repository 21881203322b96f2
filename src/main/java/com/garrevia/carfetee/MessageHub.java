/*
 * Process-wide store of text messages keyed by posting time in milliseconds, with a list of
 * listeners told of every post. Posting skips a text that is already stored, and a new listener
 * gets the current messages at once if there are any.
 */
package com.garrevia.carfetee;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class MessageHub
{
	private static MessageHub instance = null;
	private TreeMap messages;
	private List listeners;

	protected MessageHub() {
		this.messages = new TreeMap();
		this.listeners = new ArrayList();
	}

	public static MessageHub getInstance() {
		if( instance == null ) {
			instance = new MessageHub();
		}
		return instance;
	}

	/**
	 * Remove one of the messages if it still exists
	 * @param timeStamp
	 * @return the list of remaining messages
	 */
	public TreeMap removeMessage( long timeStamp ) {
		// Listeners are not told of removals; the caller gets the remaining map back.
		messages.remove( timeStamp );
		return messages;
	}

	public void addListener( MessageListener ml ) {
		listeners.add( ml );

		if( messages.isEmpty() == false ) {
			ml.onMessagesChanged( messages );
		}
	}

	public void postMessage( String message ) {
		final long timeStamp = System.currentTimeMillis();
		if( messages.containsValue( message ) == false ) {
			messages.put( timeStamp, message );
			for( Iterator it = listeners.iterator(); it.hasNext(); ) {
				final MessageListener ml = (MessageListener) it.next();
				ml.onMessagesChanged( messages );
			}
		}
	}

	public void removeListener( MessageListener ml ) {
		listeners.remove( ml );
	}
}
