/* Stand-in for Google's transport library event clock. */
package app.event;

public interface EventClock {
}
