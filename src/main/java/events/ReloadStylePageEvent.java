package events;

/**
 * EventBus event that StylePageLayout subscribes to.
 */
public class ReloadStylePageEvent {
}
