/*
 * Writes one frame of the scrolling message into the owner's message view, posted to the UI thread
 * with runOnUiThread.
 */
package com.garrevia.carfetee;

class MessageTextTask implements Runnable {

    final SpeedFragment owner;
    final String text;

    MessageTextTask(SpeedFragment owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.messageView.setText(text);
    }
}
