/*
 * Before each test the client's listener becomes a proxy that records each called method's name in
 * calls and forwards the call to the session; helpers wait for idle, grant a minute of licence,
 * load the roots and list a folder.
 */
package com.norraria.lib.web;

import com.norraria.AppTest;
import com.norraria.lib.model.*;
import de.greenrobot.event.EventBus;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.Before;

/** Records the listener calls (passed on to the session); shared steps. */
public abstract class WebTest extends AppTest {
    /**
     * A synchronized list, shared by the listener proxy and the waits that read it.
     */
    List<String> calls = new Vector<>();

    @Before
    public void record() {
        client.setListener((WebServiceClientListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebServiceClientListener.class}, (p, m, a) -> { calls.add(m.getName()); return m.invoke(session, a); }));
    }

    static String sticky() {
        return "" + EventBus.getDefault().getStickyEvent(BusEvent.class);
    }

    void done() throws Exception {
        waitFor(this::idle);
    }

    void licensed() {
        session.setLicenceExpiry(System.currentTimeMillis() + 60000);
    }

    ResourceObject root() throws Exception {
        client.getRoots();
        done();
        return session.getDeviceRoot();
    }

    List<ResourceObject> list(ResourceObject f, boolean paged) throws Exception {
        boolean[] ok = {false};
        // Returns only after the callback reports true; a false result leaves the wait running.
        client.getContentsOfResource(f, paged, b -> ok[0] = b);
        waitFor(() -> ok[0]);
        return f.getChildrenNoSort();
    }
}
