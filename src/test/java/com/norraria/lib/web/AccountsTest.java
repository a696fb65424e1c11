/*
 * Drives account, branding, error-display, device, backup and sharing requests through the web
 * client, then waits for idle and checks the session, the sticky BusEvent, Robolectric toasts or
 * the recorded listener calls. Checks that call idle() right after a request assert that the
 * client finished that call at once.
 */
package com.norraria.lib.web;

import android.graphics.Color;
import java.util.List;
import org.junit.Test;

import static com.norraria.lib.web.WebServiceClient.WebSetting.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.shadows.ShadowToast.*;

/** Accounts, skin, versions, devices, backups, sharing and the error rules. */
public class AccountsTest extends WebTest {
    @Test
    public void accounts() throws Exception {
        session.setPartnerID("partner-1");
        licensed();
        login("a");
        // licensed() set an expiry a minute ahead, yet after login the session is expected to
        // report the licence expired.
        assertTrue(session.isLicenceExpired());
        session.setPartnerID(null);
        var s = session.getSecret();
        client.getPartnerID("a", "password");
        // Besides idle, the wait needs the session secret to differ from the one saved before the
        // request.
        waitFor(() -> !s.equals(session.getSecret()) && idle());
        // The partner ID cleared above is expected back from the validation reply.
        assertEquals("partner-1", WebSession.getPartnerID());
    }

    @Test
    public void skin() throws Exception {
        client.getApplicationVersion();
        done();
        assertEquals("Update: 2.0", sticky());
        client.getResellerSettings("partner-1");
        done();
        assertEquals(Color.parseColor("#1E88E5"), SkinManager.getBrandColor(getApplication()));
        assertNotNull(SkinManager.getBrandIcon(getApplication()));
        client.getApplicationVersion();
        // Asserted without done(): a second version request is expected to leave the client idle
        // at once.
        assertTrue(idle());
    }

    @Test
    public void errors() throws Exception {
        login("e");
        client.getDevicesList();
        // clear() is expected to drop the queued device-list request, so no devices arrive.
        client.clear();
        client.signupWithCreds("e", "password", "User");
        done();
        assertNull(session.getDevices());
        assertEquals("Alert: username taken", sticky());
        client.loginWithCreds("e", "bad");
        done();
        // The failed login's error leaves the earlier alert in place; the forced display below
        // replaces it.
        assertEquals("Alert: username taken", sticky());
        client.displayRequestError("forced", true, null);
        assertEquals("Alert: forced", sticky());
        var f = WebSession.class.getDeclaredField("lastErrorShown");
        f.setAccessible(true);
        // Zeroes the private lastErrorShown timestamp by reflection so the toast count below
        // depends only on the two failures.
        f.setLong(session, 0);
        server.stop();
        client.getShares();
        client.getShares();
        done();
        // Two failing requests in quick succession yield a single network toast.
        assertEquals(1, shownToastCount());
        assertTrue(getTextOfLatestToast().startsWith("Network"));
    }

    @Test
    public void devices() throws Exception {
        login("d");
        session.setDeviceNameOverride("Tab");
        client.registerForPushNotifications("p");
        client.postVersionUpdate();
        done();
        assertEquals("EnableBackup: Enable backup", sticky());
        client.getDevicesList();
        done();
        var d = session.getDevices().get(0);
        assertEquals("Tab", d.getDeviceName());
        assertFalse(d.getRoot().isWithinSync());
        session.setDeviceNameOverride("Pad");
        client.updateDeviceName();
        done();
        client.getDeviceInfo(d);
        client.getRecentEvents(d);
        client.getDeviceLicences(d);
        done();
        // getDeviceInfo refreshes the existing DeviceObject d, so it picks up the new override
        // Pad.
        assertEquals("Pad", d.getDeviceName());
        assertEquals(List.of("login"), d.getRecentEvents());
        assertNotEquals(0, d.getLicenceExpiry());
    }

    @Test
    public void backups() throws Exception {
        login("b");
        client.initiateBackup();
        done();
        var id = session.getBackupID();
        client.initiateBackup();
        // While a backup ID is held, a second initiateBackup is expected to leave the client idle
        // at once.
        assertTrue(idle());
        client.completeBackup(id, 3);
        done();
        assertNull(session.getBackupID());
        client.getBackupHistory(null);
        done();
        var e = session.getBackupHistory().get(0);
        assertEquals(id, e.getBackup_id());
        assertEquals(3, e.getNew_files());
    }

    @Test
    public void sharing() throws Exception {
        login("o");
        client.updateOrCreateShare(null, root(), true, false, On, "pw", List.of("o", "m"), false);
        done();
        // Updates the share by key; Keep and the null arguments are expected to leave its
        // protection and members as created.
        client.updateOrCreateShare(session.getShares().get(0).getShare_key(), null, false, true, Keep, null, null, false);
        client.getMemberIndex();
        client.getSharedToList();
        done();
        var s = session.getShares().get(0);
        assertTrue(s.isProtected());
        assertEquals(List.of("o", "m"), session.getShareMembers());
        // User o listed itself as a member, so its own share also counts as shared to it.
        assertEquals(1, session.getSharedToList().size());
        client.removeMemberFromShare(s, "o");
        done();
        s = session.getShares().get(0);
        assertEquals(List.of("m"), s.getMembers());
        client.removeShare(s);
        done();
        assertEquals(List.of(), session.getShares());
    }
}
