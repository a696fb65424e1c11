/*
 * Intent subtype that is posted on EventBus and received by type, as in PlaybackService.
 */
package com.norraria.lib.model;

import android.content.Intent;

public class BusIntent extends Intent {
    public BusIntent(String action) {
        super(action);
    }
}
