// Stand-in replacing the librsync binding: an rsync-style signature computed in Java.
package rdiff;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class RDiff {

    public interface SignatureListener {
        void gotSignature(String sigHash);
        void signatureError();
    }

    private static final int BLOCK = 2048;

    public void getSignatureForFile(File file, SignatureListener listener) {
        String sigHash;
        ByteArrayOutputStream sig = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(sig);
        byte[] block = new byte[BLOCK];
        try (InputStream in = new FileInputStream(file)) {
            // Uses MD5 strong sums and writes no header, whereas librsync signatures begin with a
            // magic header and use MD4 or BLAKE2 strong sums.
            MessageDigest strong = MessageDigest.getInstance("MD5");
            while (true) {
                int n = 0;
                for (int r; n < BLOCK && (r = in.read(block, n, BLOCK - n)) > 0;) n += r;
                if (n == 0) break;
                out.writeInt(weakSum(block, n));
                strong.update(block, 0, n);
                out.write(strong.digest());
            }
            sigHash = String.format("%032x", new BigInteger(1, strong.digest(sig.toByteArray())));
        } catch (IOException | GeneralSecurityException e) {
            listener.signatureError();
            return;
        }
        listener.gotSignature(sigHash);
    }

    // Adler-32 style rolling sum, as librsync's
    private static int weakSum(byte[] b, int n) {
        int s1 = 0, s2 = 0;
        for (int i = 0; i < n; i++) {
            s1 += (b[i] & 0xff) + 31;
            s2 += s1;
        }
        return (s2 << 16) | (s1 & 0xffff);
    }
}
