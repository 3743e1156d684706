package downloads;

/** A download waiting on a permission; MainActivity keeps one slot for it. */
public final class PendingDownload {
}
