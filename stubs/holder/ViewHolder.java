/* Stand-in for a library view holder that owns a ToggleController. */
package holder;

public class ViewHolder {
}
