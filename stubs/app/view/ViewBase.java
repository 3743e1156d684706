/* Stand-in for the library base class of the stub views. */
package app.view;

public abstract class ViewBase {
}
