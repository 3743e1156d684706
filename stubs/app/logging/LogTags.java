/* Stand-in for Google's transport library logging tags. */
package app.logging;

public final class LogTags {
}
