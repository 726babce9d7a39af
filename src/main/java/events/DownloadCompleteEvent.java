package events;

/**
 * Posted on the EventBus when a download has completed.
 */
public class DownloadCompleteEvent {
}
