/*
 * Checks whether the JCE policy allows a 192-bit Blowfish key by encrypting one 8-byte block. A
 * failure message is kept for the caller to read afterwards.
 */
package de.ei.install4j;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PolicyTester {
    /**
     * Stays empty until a check fails.
     */
    private String errMsg;

    public PolicyTester() {
        errMsg = "";
    }

    public String getErrMsg() {
        return errMsg;
    }

    public boolean isUnrestrictedPolicyInstalled() {
        byte[] data = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 };
        SecretKeySpec key192 = new SecretKeySpec(new byte[]
                        { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 }, "Blowfish");
        try {
            Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
            // Init throws when the installed policy caps Blowfish keys below 192 bits; any other
            // exception is also reported as false.
            c.init(Cipher.ENCRYPT_MODE , key192);
            c.doFinal(data);
        } catch (Exception ex) {
            errMsg = ex.getMessage();
            return false;
        }

        return true; // not thrown, therefore unlimited strength
    }
}
