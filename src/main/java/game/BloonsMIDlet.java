/*
 * A GameHost that owns a single BloonsCanvas and hands lifecycle calls to it. resume builds the
 * canvas on first use and shows it through the ScreenManager. pause and destroy act on that same
 * canvas, so resume must have run before either is called.
 */
package game;

import unnamed.BloonsCanvas;
import unnamed.GameHost;
import unnamed.ScreenManager;

public class BloonsMIDlet extends GameHost {

    /**
     * Static, so one value is shared by every instance; each resume resets it to false.
     */
    public static boolean restarted;
    private BloonsCanvas screen;
    public String carrierCode;
    public String locale;
    public String midletVersion;
    public String midletName;
    public String vendorName;
    public boolean trialMode;
    public final String gameCode = "10HOM124";
    public boolean sfxEnabled = true;
    public boolean propertiesUnread = true;
    public final String subscriptionUrlKey = "Subscription-URL";
    public final String ACTION = "?";
    public final String skuIdKey = "Mserver-SKU-Id";
    public final String carrierIdKey = "Mserver-Carrier-Id";
    public final String userIdKey = "Mserver-User-Id";
    public final String deviceIdKey = "CarrierDeviceId";
    public final String arPrefixKey = "HOM_arPrefix";
    public final String arSourceKey = "HOM_arSource";
    public boolean pendingExit = false;

    @Override
    public void resume() {
        restarted = false;
        // Created only once; later resumes show the same canvas instance again.
        if (screen == null) {
            screen = new BloonsCanvas(this);
        }
        ScreenManager.getInstance(this).show(screen);
    }

    @Override
    public void pause() {
        screen.hideNotify();
    }

    public void clearPending() {
        pendingExit = false;
    }

    @Override
    public void destroy(boolean unconditional) {
        screen.requestState(3);
    }
}
