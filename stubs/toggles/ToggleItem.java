/* Stand-in for a library toggle item: allowed, active, and its callbacks. */
package toggles;

import events.Callbacks;

public final class ToggleItem {
    public boolean allowed;
    public boolean active;
    public Callbacks callbacks;
}
