/*
 * Looks up, once at class load, the public Throwable method named addSuppressed that takes exactly
 * one Throwable, and keeps it in a static field. A second pass over the same method array looks
 * for getSuppressed.
 */
package app.errors;

import java.lang.reflect.Method;

import checks.Lateinit;

public abstract class SuppressedExceptionLookup {
    /**
     * Stays null if Throwable has no public method that matches both the name and the single
     * Throwable parameter.
     */
    public static final Method addSuppressedMethod;

    static {
        // getMethods returns public methods only, including those inherited, so only a public
        // addSuppressed can be found here.
        Method[] methods = Throwable.class.getMethods();
        Method method2 = null;
        for (Method method3 : methods) {
            if (Lateinit.areEqual(method3.getName(), "addSuppressed")) {
                Class[] parameterTypes = method3.getParameterTypes();
                Object singleParameter = null;
                // For zero or several parameters, singleParameter stays null, so the check below
                // against Throwable.class does not match and overloads are skipped.
                if (parameterTypes.length == 1) {
                    singleParameter = parameterTypes[0];
                }
                if (Lateinit.areEqual(singleParameter, Throwable.class)) {
                    method2 = method3;
                    break;
                }
            }
        }
        // Assigned once after the loop, so the final field gets either the first match or null.
        addSuppressedMethod = method2;
        // Scans for getSuppressed too; the result is not kept.
        int length = methods.length;
        // The index loop stops at the first method named getSuppressed, or after the last method.
        int i = 0;
        while (true) {
            if (i < length) {
                Method method4 = methods[i];
                if (Lateinit.areEqual(method4.getName(), "getSuppressed")) {
                    break;
                }
                i++;
            } else {
                break;
            }
        }
    }
}
