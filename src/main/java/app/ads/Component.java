package app.ads;

/**
 * A part of the ad SDK that the ComponentList holds.
 */
public interface Component {
}
