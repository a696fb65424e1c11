package com.norraria;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.norraria.lib.model.FileProxy;
import com.norraria.lib.model.ResourceObject;
import com.norraria.lib.service.Upload;
import com.norraria.lib.web.WebServiceClient;
import com.norraria.lib.web.WebSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import standin.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in web service on a free port and points a fresh session at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;
    protected WebSession session;
    protected WebServiceClient client;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("web_service_url", "http://localhost:" + server.getPort() + "/").commit();
        setStatic(WebSession.class, "instance", null);
        setStatic(com.norraria.util.ThumbnailCache.class, "mDiskLruCache", null);
        setStatic(EventBus.class, "defaultInstance", null);
        session = WebSession.getInstance();
        client = session.getWebServiceClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", false);
    }

    /** Signs a user up (which logs it in) and waits for the session's licence answer. */
    protected void login(String user) throws Exception {
        client.signupWithCreds(user, "password", "User");
        waitFor(() -> session.getUsername().equals(user) && idle());
    }

    protected boolean idle() throws Exception {
        Field f = WebServiceClient.class.getDeclaredField("requestQueue");
        f.setAccessible(true);
        return ((java.util.List<?>) f.get(client)).isEmpty();
    }

    /** The session's sync folder, through getSyncFolder (after login). */
    protected ResourceObject sync() throws Exception {
        ResourceObject[] r = {null};
        session.getSyncFolder(new WebSession.SyncFolderListener() {
            public void gotSyncFolder(ResourceObject o) { r[0] = o; }
            public void failedToGetSyncFolder() { }
        });
        waitFor(() -> r[0] != null);
        return r[0];
    }

    /** Behind the licence check, uploads a file of these bytes per name into the folder through createUpload. */
    protected void upload(ResourceObject folder, byte[] data, String... names) throws Exception {
        session.setLicenceExpiry(System.currentTimeMillis() + 60000);
        for (String name : names) {
            File f = new File(FileProxy.getUploadsFolder(), name);
            Files.write(f.toPath(), data);
            boolean[] done = {false};
            client.setListener(new WebSession() {
                @Override
                public void uploadCompleted(Upload u) { done[0] = true; }
            });
            client.createUpload(new Upload(f.getPath(), folder));
            waitFor(() -> done[0] && idle());
        }
        client.setListener(session);
    }

    /** Waits until a toast with this string has been shown. */
    protected void toast(int id) throws Exception {
        waitFor(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(id)));
    }

    /** The message of the latest dialog shown. */
    protected static String dialog() {
        return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }
}
