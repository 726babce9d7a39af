package events;

/**
 * EventBus event StylePageLayout posts while a layer is moved.
 */
public class StylePageLayoutEvent {
}
