/* Stand-in for Google's transport library work scheduler. */
package app.work;

public interface WorkQueue {
}
