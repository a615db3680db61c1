package de.ei.install4j;

import org.junit.BeforeClass;
import org.junit.Test;

import java.security.Security;

import static org.junit.Assert.*;

/** Runs in a JVM of its own (see the surefire settings), so the limited policy is set before JCE starts. */
public class LimitedPolicyTesterTest {

    @BeforeClass
    public static void limitPolicy() {
        Security.setProperty("crypto.policy", "limited");
    }

    @Test
    public void limitedPolicyRejectsTheKey() {
        PolicyTester policyTester = new PolicyTester();
        assertFalse(policyTester.isUnrestrictedPolicyInstalled());
        assertTrue(policyTester.getErrMsg(), policyTester.getErrMsg().contains("Illegal key size"));
    }
}
