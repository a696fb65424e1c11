package com.norraria;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.norraria.lib.web.WebServiceClient;
import com.norraria.lib.web.WebSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
        EventBus.getDefault().removeAllStickyEvents();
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
}
