/*
 * Keeps one static reference per ad network and passes the activity lifecycle on to them:
 * pauseNetworks, resumeNetworks and destroyNetworks call onPause, onResume or onDestroy on each
 * network that is not null, in the same fixed order. As a FallbackListener it also steps through
 * fallback positions, counting with fallbackIndex, and resetFallbackIndex sets that count back to
 * 0. All state is static, so every instance and every caller share the same networks and the same
 * index. A network chosen as fallback gets this controller as its listener, is flagged as a
 * fallback and is attached to the view with its ad view id inside the given container.
 */
package com.evvora.ethionews;

import android.app.Activity;
import android.view.View;

public final class AdFallbackController implements FallbackListener {

    private final static boolean fallbackEnabled = false;

    /**
     * Constant false: it makes the first operand of maxFallbackIndex 0 and leaves the test in
     * getNextFallbackNetwork only its skip branch.
     */
    private static final boolean leadBoltEnabled = false;
    /**
     * Created on first use inside getNextFallbackNetwork and reused by later calls; once it exists
     * the lifecycle methods include it.
     */
    private static LeadBoltNetwork leadBoltNetwork;
    /**
     * Upper bound for the fallback search, 7 either way: max(0, 7) = 7 as set here, and max(1, 7)
     * = 7 if leadBoltEnabled were true.
     */
    private final static int maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 7);

    private static int slotC = -1;
    private static int slotD = -1;
    private static int slotE = -1;
    private static int slotF = -1;
    private static int slotG = -1;
    private static int slotH = 0;
    private static int slotI = -1;
    private static int slotJ = -1;
    private static int slotK = -1;
    private static int slotL = -1;
    private static int slotM = -1;
    private static int slotN = -1;
    private static int slotO = -1;
    private static int slotP = -1;
    private static int slotQ = -1;
    private static int slotR = -1;
    private static int slotS = -1;
    private static int slotT = -1;
    private static int slotU = -1;
    private static int slotV = -1;
    private static int slotW = -1;
    private static int slotX = -1;
    private static int slotY = -1;
    private static int slotZ = -1;
    private static int slotA = -1;
    private static int slotB = -1;
    private static boolean slotFlag = false;

    /**
     * Position of the last fallback step; getNextFallbackNetwork adds 1 per call with a non-null
     * container, and resetFallbackIndex returns it to 0.
     */
    private static int fallbackIndex = 0;

    /**
     * Static network slots shared across instances; the lifecycle methods pass over any slot that
     * is null.
     */
    private static FirstAdNetwork firstAdNetwork;
    private static SecondAdNetwork secondAdNetwork;
    private static ThirdAdNetwork thirdAdNetwork;
    private static FourthAdNetwork fourthAdNetwork;
    private static FifthAdNetwork fifthAdNetwork;
    private static SeventhAdNetwork seventhAdNetwork;
    private static EighthAdNetwork eighthAdNetwork;
    private static NinthAdNetwork ninthAdNetwork;
    private static EmptyAdNetwork emptyAdNetwork;
    private static EleventhAdNetwork eleventhAdNetwork;
    private static TwelfthAdNetwork twelfthAdNetwork;
    private static ThirteenthAdNetwork thirteenthAdNetwork;

    /**
     * Holds no per-instance state; every instance reads and writes the same static fields.
     */
    public AdFallbackController() {
    }

    /**
     * Calls onPause on each non-null network with the same activity, in a fixed order: first
     * through fifth, then leadBoltNetwork, then seventh through thirteenth, with emptyAdNetwork in
     * the tenth place.
     */
    static void pauseNetworks(Activity activity) {
        if (AdFallbackController.firstAdNetwork != null) {
            AdFallbackController.firstAdNetwork.onPause(activity);
        }

        if (AdFallbackController.secondAdNetwork != null) {
            AdFallbackController.secondAdNetwork.onPause(activity);
        }

        if (AdFallbackController.thirdAdNetwork != null) {
            AdFallbackController.thirdAdNetwork.onPause(activity);
        }

        if (AdFallbackController.fourthAdNetwork != null) {
            AdFallbackController.fourthAdNetwork.onPause(activity);
        }

        if (AdFallbackController.fifthAdNetwork != null) {
            AdFallbackController.fifthAdNetwork.onPause(activity);
        }

        if (AdFallbackController.leadBoltNetwork != null) {
            AdFallbackController.leadBoltNetwork.onPause(activity);
        }

        if (AdFallbackController.seventhAdNetwork != null) {
            AdFallbackController.seventhAdNetwork.onPause(activity);
        }

        if (AdFallbackController.eighthAdNetwork != null) {
            AdFallbackController.eighthAdNetwork.onPause(activity);
        }

        if (AdFallbackController.ninthAdNetwork != null) {
            AdFallbackController.ninthAdNetwork.onPause(activity);
        }

        if (AdFallbackController.emptyAdNetwork != null) {
            AdFallbackController.emptyAdNetwork.onPause(activity);
        }

        if (AdFallbackController.eleventhAdNetwork != null) {
            AdFallbackController.eleventhAdNetwork.onPause(activity);
        }

        if (AdFallbackController.twelfthAdNetwork != null) {
            AdFallbackController.twelfthAdNetwork.onPause(activity);
        }

        if (AdFallbackController.thirteenthAdNetwork != null) {
            AdFallbackController.thirteenthAdNetwork.onPause(activity);
        }
    }

    // Only reads each existing network; nothing further is done with it.
    static void checkNetworks() {
        if (AdFallbackController.firstAdNetwork != null) {
            FirstAdNetwork network = AdFallbackController.firstAdNetwork;
        }

        if (AdFallbackController.secondAdNetwork != null) {
            SecondAdNetwork network = AdFallbackController.secondAdNetwork;
        }

        if (AdFallbackController.thirdAdNetwork != null) {
            ThirdAdNetwork network = AdFallbackController.thirdAdNetwork;
        }

        if (AdFallbackController.fourthAdNetwork != null) {
            FourthAdNetwork network = AdFallbackController.fourthAdNetwork;
        }

        if (AdFallbackController.fifthAdNetwork != null) {
            FifthAdNetwork network = AdFallbackController.fifthAdNetwork;
        }

        if (AdFallbackController.leadBoltNetwork != null) {
            LeadBoltNetwork network = AdFallbackController.leadBoltNetwork;
        }

        if (AdFallbackController.seventhAdNetwork != null) {
            SeventhAdNetwork network = AdFallbackController.seventhAdNetwork;
        }

        if (AdFallbackController.eighthAdNetwork != null) {
            EighthAdNetwork network = AdFallbackController.eighthAdNetwork;
        }

        if (AdFallbackController.ninthAdNetwork != null) {
            NinthAdNetwork network = AdFallbackController.ninthAdNetwork;
        }

        if (AdFallbackController.emptyAdNetwork != null) {
            EmptyAdNetwork network = AdFallbackController.emptyAdNetwork;
        }

        if (AdFallbackController.eleventhAdNetwork != null) {
            EleventhAdNetwork network = AdFallbackController.eleventhAdNetwork;
        }

        if (AdFallbackController.twelfthAdNetwork != null) {
            TwelfthAdNetwork network = AdFallbackController.twelfthAdNetwork;
        }

        if (AdFallbackController.thirteenthAdNetwork != null) {
            ThirteenthAdNetwork network = AdFallbackController.thirteenthAdNetwork;
        }
    }

    /**
     * Does for onResume what pauseNetworks does for onPause, walking the networks in the same
     * order and skipping null ones.
     */
    static void resumeNetworks(Activity activity) {
        if (AdFallbackController.firstAdNetwork != null) {
            AdFallbackController.firstAdNetwork.onResume(activity);
        }

        if (AdFallbackController.secondAdNetwork != null) {
            AdFallbackController.secondAdNetwork.onResume(activity);
        }

        if (AdFallbackController.thirdAdNetwork != null) {
            AdFallbackController.thirdAdNetwork.onResume(activity);
        }

        if (AdFallbackController.fourthAdNetwork != null) {
            AdFallbackController.fourthAdNetwork.onResume(activity);
        }

        if (AdFallbackController.fifthAdNetwork != null) {
            AdFallbackController.fifthAdNetwork.onResume(activity);
        }

        if (AdFallbackController.leadBoltNetwork != null) {
            AdFallbackController.leadBoltNetwork.onResume(activity);
        }

        if (AdFallbackController.seventhAdNetwork != null) {
            AdFallbackController.seventhAdNetwork.onResume(activity);
        }

        if (AdFallbackController.eighthAdNetwork != null) {
            AdFallbackController.eighthAdNetwork.onResume(activity);
        }

        if (AdFallbackController.ninthAdNetwork != null) {
            AdFallbackController.ninthAdNetwork.onResume(activity);
        }

        if (AdFallbackController.emptyAdNetwork != null) {
            AdFallbackController.emptyAdNetwork.onResume(activity);
        }

        if (AdFallbackController.eleventhAdNetwork != null) {
            AdFallbackController.eleventhAdNetwork.onResume(activity);
        }

        if (AdFallbackController.twelfthAdNetwork != null) {
            AdFallbackController.twelfthAdNetwork.onResume(activity);
        }

        if (AdFallbackController.thirteenthAdNetwork != null) {
            AdFallbackController.thirteenthAdNetwork.onResume(activity);
        }
    }

    static void init() {
    }

    /**
     * Calls onDestroy on each non-null network in the same order as pauseNetworks; the fields keep
     * their references afterwards, so a later pause or resume reaches the same objects again.
     */
    static void destroyNetworks(Activity activity) {
        if (AdFallbackController.firstAdNetwork != null) {
            AdFallbackController.firstAdNetwork.onDestroy(activity);
        }

        if (AdFallbackController.secondAdNetwork != null) {
            AdFallbackController.secondAdNetwork.onDestroy(activity);
        }

        if (AdFallbackController.thirdAdNetwork != null) {
            AdFallbackController.thirdAdNetwork.onDestroy(activity);
        }

        if (AdFallbackController.fourthAdNetwork != null) {
            AdFallbackController.fourthAdNetwork.onDestroy(activity);
        }

        if (AdFallbackController.fifthAdNetwork != null) {
            AdFallbackController.fifthAdNetwork.onDestroy(activity);
        }

        if (AdFallbackController.leadBoltNetwork != null) {
            AdFallbackController.leadBoltNetwork.onDestroy(activity);
        }

        if (AdFallbackController.seventhAdNetwork != null) {
            AdFallbackController.seventhAdNetwork.onDestroy(activity);
        }

        if (AdFallbackController.eighthAdNetwork != null) {
            AdFallbackController.eighthAdNetwork.onDestroy(activity);
        }

        if (AdFallbackController.ninthAdNetwork != null) {
            AdFallbackController.ninthAdNetwork.onDestroy(activity);
        }

        if (AdFallbackController.emptyAdNetwork != null) {
            AdFallbackController.emptyAdNetwork.onDestroy(activity);
        }

        if (AdFallbackController.eleventhAdNetwork != null) {
            AdFallbackController.eleventhAdNetwork.onDestroy(activity);
        }

        if (AdFallbackController.twelfthAdNetwork != null) {
            AdFallbackController.twelfthAdNetwork.onDestroy(activity);
        }

        if (AdFallbackController.thirteenthAdNetwork != null) {
            AdFallbackController.thirteenthAdNetwork.onDestroy(activity);
        }
    }

    /**
     * Sets the shared step count back to 0, so the next getNextFallbackNetwork call starts its
     * search at position 1.
     */
    @Override
    public final void resetFallbackIndex() {
        AdFallbackController.fallbackIndex = 0;
    }

    /**
     * Advances fallbackIndex by one and searches upward from the new value for a network to use;
     * with a null container it returns at once and the index does not move.
     */
    @Override
    public final void getNextFallbackNetwork(View containerView) {
        if (containerView != null) {
            // The search runs on this local copy, so fallbackIndex grows by exactly 1 per call
            // however far the loop runs; from 0, fallbackIndex becomes 1 while index climbs to 8.
            int index = AdFallbackController.fallbackIndex + 1;
            AdFallbackController.fallbackIndex = index;
            AdNetwork adNetwork;
            while (true) {
                // Past the last position the search ends with no network; starting at 1, seven
                // increments bring index to 8, which is greater than 7.
                if (index > AdFallbackController.maxFallbackIndex) {
                    adNetwork = null;
                    break;
                }

                // Takes the skip branch unless leadBoltEnabled is true and index equals -1; with
                // leadBoltEnabled false every pass skips, so the loop always leaves through the
                // bound check above.
                if (!AdFallbackController.leadBoltEnabled || index != -1) {
                    index++;
                    continue;
                }

                // Lazy creation keeps one LeadBoltNetwork for the whole process, and later picks
                // reuse it.
                if (AdFallbackController.leadBoltNetwork == null) {
                    AdFallbackController.leadBoltNetwork = new LeadBoltNetwork();
                }

                adNetwork = AdFallbackController.leadBoltNetwork;
                break;
            }

            // Setting these before attaching means the network already carries this controller as
            // its listener and the fallback flag when attachToView runs.
            if (adNetwork != null) {
                adNetwork.listener = this;
                adNetwork.isFallback = true;
            }

            if (adNetwork != null) {
                // The view is looked up by the network's own ad view id under containerView; when
                // none is found the network keeps its listener and flag but is not attached.
                View adNetworkView = ViewFinder.find(containerView, adNetwork.getAdViewId());
                if (adNetworkView != null) {
                    adNetwork.attachToView(adNetworkView);
                }
            }
        }
    }
}
