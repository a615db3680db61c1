/*
 * Expects the running JDK to allow unlimited-strength crypto, so the tester reports true with an
 * empty message.
 */
package de.ei.install4j;

import org.junit.Test;

import static org.junit.Assert.*;

public class PolicyTesterTest {

    @Test
    public void unlimitedPolicyOnThisJdk() {
        PolicyTester policyTester = new PolicyTester();
        assertTrue(policyTester.isUnrestrictedPolicyInstalled());
        assertEquals("", policyTester.getErrMsg());
    }
}
