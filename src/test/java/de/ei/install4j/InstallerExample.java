package de.ei.install4j;

import com.install4j.api.context.Context;

import java.lang.reflect.Proxy;

/**
 * Stands in for the install4j installer, which is not part of this project: it hands in a
 * Context whose compiler variables come from the arguments and calls both classes.
 * Usage: InstallerExample javaMinVersion [javaMaxVersion]
 */
public class InstallerExample {

    public static void main(String[] args) throws Exception {
        Context context = contextOf(args[0], args.length > 1 ? args[1] : null);
        System.out.println("java: " + new JavaFinder().findStablePathToJava(context));

        PolicyTester policyTester = new PolicyTester();
        System.out.println("unrestricted policy: " + policyTester.isUnrestrictedPolicyInstalled()
                + " " + policyTester.getErrMsg());
    }

    /** A Context whose getCompilerVariable answers these two; everything else answers null. */
    static Context contextOf(String javaMinVersion, String javaMaxVersion) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(),
                new Class<?>[] {Context.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getCompilerVariable")) {
                        if ("sys.javaMinVersion".equals(args[0])) {
                            return javaMinVersion;
                        } else if ("sys.javaMaxVersion".equals(args[0])) {
                            return javaMaxVersion;
                        }
                    }
                    return null;
                });
    }
}
