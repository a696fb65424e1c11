/*
 * Offers MD5 hashing of strings and streams as 32-digit lowercase hex, plus a lookup of a resource
 * in a list by resource ID.
 */
package com.norraria.lib;

import com.norraria.lib.model.ResourceObject;
import com.norraria.util.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Utils {

    private static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this checked exception is rethrown
            // unchecked rather than passed to callers.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) {
        // %032x left-pads with zeros: BigInteger drops leading zero bytes, so a digest starting
        // 0x0a would otherwise print as 31 digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    public static String md5(String s) {
        return hex(md5Digest().digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    // closes the stream; null if unreadable
    public static String MD5fromInputStream(InputStream in) {
        MessageDigest md = md5Digest();
        byte[] buf = new byte[8192];
        try (InputStream s = in) {
            // Reads in 8 KB chunks until end of stream; the try-with-resources closes the stream
            // on success and on failure.
            for (int n; (n = s.read(buf)) != -1;) md.update(buf, 0, n);
        } catch (IOException e) {
            ALog.out(e.toString());
            return null;
        }
        return hex(md.digest());
    }

    /**
     * Returns the first entry whose resource ID equals object's, or null if none does; object's ID
     * must be non-null.
     */
    public static ResourceObject objectIfContained(ResourceObject object, List<ResourceObject> list) {
        for (ResourceObject o : list) {
            if (object.getResourceID().equals(o.getResourceID())) return o;
        }
        return null;
    }
}
