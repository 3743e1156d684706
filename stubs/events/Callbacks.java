/* Stand-in for a library callback holder. */
package events;

public final class Callbacks {
    public Object target;
}
