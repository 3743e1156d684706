/* Stand-in for Google's transport library event store. */
package app.clock;

public interface EventStore {
}
