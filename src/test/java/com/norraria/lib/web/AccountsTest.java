package com.norraria.lib.web;

import com.norraria.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountsTest extends AppTest {
    @Test
    public void signupLogsInAndFetchesTheLicence() throws Exception {
        login("ann@example.com");
        assertEquals("ann@example.com", session.getUsername());
        assertTrue(session.isLicenceExpired());
    }
}
