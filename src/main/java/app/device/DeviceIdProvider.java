package app.device;

/**
 * Gives the id of this installation of the app, or null when there is none.
 */
public interface DeviceIdProvider {
    String getAppInstallationId();
}
