package com.evvora.ethionews;

import android.view.View;

/**
 * Told by an ad network that has no ad, to move on to the next fallback network.
 */
public interface FallbackListener {

    /**
     * The next search starts again from the first fallback network.
     */
    void resetFallbackIndex();

    /**
     * Attaches the next fallback network to its view inside containerView.
     */
    void getNextFallbackNetwork(View containerView);
}
