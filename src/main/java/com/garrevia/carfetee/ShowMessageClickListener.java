/*
 * Click handler for the reshow button that restarts the last full message scrolling from its start
 * via showFullMessage.
 */
package com.garrevia.carfetee;

import android.view.View;

class ShowMessageClickListener implements View.OnClickListener {

    final SpeedFragment owner;

    ShowMessageClickListener(SpeedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showFullMessage();
    }
}
