/*
 * Tests XlnqBridge against a fake overlay service registered with Robolectric's shadow
 * application, so binding the other app's connect intent reaches the stub built in setUp. Each
 * stub method adds a label to calls, which lets the tests see which bridge calls got through. The
 * bridge's SignatureVerifier is overridden to report a chosen fingerprint for the other package,
 * and that fingerprint decides whether the bridge binds at all. Connection only happens once the
 * main looper is idled.
 */
package com.garnevo.skewer.xlnq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garnevo.skewer.util.SignatureVerifier;
import com.garnevo.skewer.xlnq.shared.IOverlayControlService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XlnqBridgeTest {
    /**
     * Shared by every stub method: one entry per call that reached the fake service, in arrival
     * order.
     */
    private final List<String> calls = new ArrayList<>();
    private Context app;

    /** The other app's overlay service, bound as the system would. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IOverlayControlService.Stub overlay = new IOverlayControlService.Stub() {
            @Override
            public void show() {
                calls.add("show");
            }

            @Override
            public void dismiss() {
                calls.add("dismiss");
            }

            @Override
            public void changeFloatingDefaultStyle() {
                calls.add("floating default");
            }

            @Override
            public void changePartyInvitationStyle(String passcode) {
                calls.add("party " + passcode);
            }

            @Override
            public void sendPartyInvitationMessage(String passcode, String message) {
                calls.add("message " + passcode + " " + message);
            }
        };
        // Binding an intent with this action and package now connects to the stub, and the given
        // component name is the one reported on connection.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.garnevo.xlnq.service.OverlayControlService.ACTION_CONNECT").setPackage("jp.co.ratel.fly"),
                new ComponentName("jp.co.ratel.fly", "OverlayControlService"), overlay);
    }

    /** A bridge that finds the other app signed with the digest given. */
    private XlnqBridge bridge(final String digest) {
        return new XlnqBridge(app, new SignatureVerifier(app) {
            @Override
            public String getPackageFingerprint(String packageName) {
                // Any other package gets no fingerprint.
                return "jp.co.ratel.fly".equals(packageName) ? digest : null;
            }
        });
    }

    /**
     * Calls each of the five forwarding methods once; the expected list in the first test is
     * exactly one such round.
     */
    private static void everyCall(XlnqBridge bridge) {
        bridge.show();
        bridge.dismiss();
        bridge.changeFloatingDefaultStyle();
        bridge.changePartyInvitationStyle("1234");
        bridge.sendPartyInvitationMessage("1234", "join us");
    }

    @Test
    public void callsReachTheBoundOverlayService() {
        XlnqBridge bridge = bridge("24b22ae73387fb9c98a959a351fe3b2db634cdce");
        // Before connect, the round is dropped and nothing is recorded.
        everyCall(bridge);
        bridge.connect();
        // Idling the main looper delivers the service connection; this second round is the only
        // one expected to reach the stub.
        shadowOf(Looper.getMainLooper()).idle();
        everyCall(bridge);
        bridge.disconnect();
        // A second disconnect must be harmless, and the round that follows must be dropped as
        // well.
        bridge.disconnect();
        everyCall(bridge);
        assertEquals("[show, dismiss, floating default, party 1234, message 1234 join us]", calls.toString());
    }

    @Test
    public void disconnectBeforeTheServiceConnectsUnbinds() {
        XlnqBridge bridge = bridge("24b22ae73387fb9c98a959a351fe3b2db634cdce");
        bridge.connect();
        // disconnect comes right after connect, before the looper runs, and must still leave no
        // bound connection behind.
        bridge.disconnect();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void anotherSignatureIsNotBound() {
        // A fingerprint other than the one the bridge accepts: connect must not bind, and no call
        // may reach the stub.
        XlnqBridge bridge = bridge("0000000000000000000000000000000000000000");
        bridge.connect();
        shadowOf(Looper.getMainLooper()).idle();
        everyCall(bridge);
        assertTrue(calls.isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
