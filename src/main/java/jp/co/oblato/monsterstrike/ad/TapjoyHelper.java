/*
 * Forwards game analytics to the Tapjoy SDK: starting and ending sessions, user id and level, and
 * tracked events for tutorial progress, orb use, invitations, friendships and purchases. Each
 * method that reaches the SDK first checks EnvProvider.Tapjoy.isEnable() and does nothing when it
 * is false, so callers need no guard of their own. Tutorial events read the current and maximum
 * stage phase numbers from native code and format them into the event's second value. The class
 * keeps no instance state and cannot be instantiated.
 */
package jp.co.oblato.monsterstrike.ad;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import java.util.Hashtable;
import java.util.Locale;

import jp.co.oblato.monsterstrike.MonsterStrikeApplication;

public class TapjoyHelper {
    static final String TAG = TapjoyHelper.class.getSimpleName();
    // tapjoy send param const
    private static final String TAPJOY_CATEGORY_NAME_SCENARIO = "Scenario";
    private static final String TAPJOY_CATEGORY_NAME_SOCIAL = "Social";
    private static final String TAPJOY_CATEGORY_NAME_ITEMS = "Items";

    private static final String TAPJOY_EVENT_NAME_TUTORIAL = "Tutorial";
    private static final String TAPJOY_EVENT_NAME_INVITATION = "Invitation";
    private static final String TAPJOY_EVENT_NAME_USE_ORBS = "Use Orbs";
    private static final String TAPJOY_EVENT_NAME_FRIENDSHIP = "Friendship";

    /**
     * trackDidFinishTutorialEvent picks one of these two strings as the event's first parameter,
     * based on its boolean flag.
     */
    private static final String TAPJOY_FINISH_TUTORIAL_STATUS_FINISH = "Complete";
    private static final String TAPJOY_FINISH_TUTORIAL_STATUS_NOT_FINISH = "Uncompleted";

    /**
     * Private so the class is used only through its static methods.
     */
    private TapjoyHelper() {
    }

    // Connection result callbacks; nothing is done with either outcome
    private static class TapjoyListener implements TJConnectListener {
        public void onConnectFailure() { }
        public void onConnectSuccess() { }
    }

    /**
     * Implemented in native code; gives the stage phase number last reached, reported as "Last" in
     * tutorial events.
     */
    private static native int getCurStagePhaseNo();

    private static native int getMaxStagePhaseNo();

    public static void endSession() {
        if (EnvProvider.Tapjoy.isEnable()) {
            Tapjoy.endSession();
        }
    }

    /**
     * Connects with the key from EnvProvider and the SDK's default connect flags, then sets the
     * friend count and data version. These setters run as soon as connect returns, without waiting
     * for the listener.
     */
    private static void init(final int friendCount) {
        if (EnvProvider.Tapjoy.isEnable()) {
            final String appId = EnvProvider.Tapjoy.getKey();
            final Hashtable<String, Object> connectFlags = TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS;
            Tapjoy.setDebugEnabled(false);
            Tapjoy.connect(MonsterStrikeApplication.getAppContext(), appId, connectFlags, new TapjoyListener());
            Tapjoy.setUserFriendCount(friendCount);
            Tapjoy.setAppDataVersion("6.0.0");
        }
    }

    public static void setUserId(String userId) {
        if (EnvProvider.Tapjoy.isEnable()) {
            Tapjoy.setUserID(userId);
        }
    }

    public static void setUserLevel(final int userLevel) {
        if (EnvProvider.Tapjoy.isEnable()) {
            Tapjoy.setUserLevel(userLevel);
        }
    }

    public static void startSession() {
        if (EnvProvider.Tapjoy.isEnable()) {
            Tapjoy.startSession();
        }
    }

    public static void trackDidFinishTutorialEvent(final boolean completionFlg) {
        if (EnvProvider.Tapjoy.isEnable()) {
            final String status = completionFlg ? TAPJOY_FINISH_TUTORIAL_STATUS_FINISH : TAPJOY_FINISH_TUTORIAL_STATUS_NOT_FINISH;
            final int currentStageNum = getCurStagePhaseNo();
            final int totalStageCount = getMaxStagePhaseNo();
            // With current 3 and max 10 this yields "(Last:3 / Total:10)"; Locale.US keeps the
            // digits in ASCII whatever the device locale.
            final String value1 = String.format(Locale.US, "(Last:%d / Total:%d)", currentStageNum, totalStageCount);
            Tapjoy.trackEvent(TAPJOY_CATEGORY_NAME_SCENARIO, TAPJOY_EVENT_NAME_TUTORIAL, status, value1);
            new StringBuilder().append("trackDidFinishTutorialEvent status:").append(status)
                               .append(" currentStageNum:").append(currentStageNum)
                               .append(" totalStageCount:").append(totalStageCount).toString();
        }
    }

    public static void trackEventUsedOrbs(final String usageOrbsPurpose, final int usedOrbsCount) {
        if (EnvProvider.Tapjoy.isEnable()) {
            // The orb count goes in as the numeric value, with the second string parameter left
            // null.
            Tapjoy.trackEvent(TAPJOY_CATEGORY_NAME_ITEMS, TAPJOY_EVENT_NAME_USE_ORBS, usageOrbsPurpose, null, usedOrbsCount);
            new StringBuilder().append("trackEventUsedOrbs usageOrbsPurpose:").append(usageOrbsPurpose)
                               .append(" usedOrbsCount:").append(usedOrbsCount).toString();
        }
    }

    public static void trackInvitationCampaignEvent(final String eventTypeName, final String methodName) {
        if (EnvProvider.Tapjoy.isEnable()) {
            Tapjoy.trackEvent(TAPJOY_CATEGORY_NAME_SOCIAL, TAPJOY_EVENT_NAME_INVITATION, eventTypeName, methodName);
            new StringBuilder().append("trackInvitationCampaignEvent eventTypeName:").append(eventTypeName)
                               .append(" methodName:").append(methodName).toString();
        }
    }

    public static void trackPurchaseEvent(final String productId, final String currencyCode, final double price) {
        if (EnvProvider.Tapjoy.isEnable()) {
            // Price is passed as a double in the given currency code, and the last argument is
            // null.
            Tapjoy.trackPurchase(productId, currencyCode, price, null);
            new StringBuilder().append("trackPurchaseEvent productId:").append(productId)
                               .append(" currency:").append(currencyCode)
                               .append(" price:").append(price).toString();
        }
    }

    public static void trackSocialFriendshipEvent(final String connectionName) {
        if (EnvProvider.Tapjoy.isEnable()) {
            // The connection name is the only string parameter; the second is null.
            Tapjoy.trackEvent(TAPJOY_CATEGORY_NAME_SOCIAL, TAPJOY_EVENT_NAME_FRIENDSHIP, connectionName, null);
        }
    }
}
