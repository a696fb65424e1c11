/*
 * Makes random 130-bit identifiers written in base 32, at most 26 characters, from a shared
 * SecureRandom.
 */
package com.norraria.lib.web;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SessionIdentifierGenerator {

    private static final SecureRandom random = new SecureRandom();

    public static String nextSessionId() {
        return new BigInteger(130, random).toString(32);
    }
}
