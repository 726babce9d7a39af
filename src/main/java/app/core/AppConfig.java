package app.core;

/**
 * Build-time switches handed to Lib.Builder. Fields are read directly through Lib.getAppConfig();
 * the constructor takes them in this order, followed by five flags nothing reads.
 */
public class AppConfig {
    public final boolean freeVersion;
    public final boolean releaseMode;
    public final boolean debugEnabled;
    public final boolean hideFaceMarks;
    public final boolean hideFaceDetection;
    public final boolean loggingEnabled;
    public final boolean configured;
    public final boolean hideTemplateIds;

    public AppConfig(boolean freeVersion, boolean releaseMode, boolean debugEnabled, boolean hideFaceMarks,
                     boolean hideFaceDetection, boolean loggingEnabled, boolean configured, boolean unused7,
                     boolean unused8, boolean unused9, boolean unused10, boolean hideTemplateIds,
                     boolean unused12) {
        this.freeVersion = freeVersion;
        this.releaseMode = releaseMode;
        this.debugEnabled = debugEnabled;
        this.hideFaceMarks = hideFaceMarks;
        this.hideFaceDetection = hideFaceDetection;
        this.loggingEnabled = loggingEnabled;
        this.configured = configured;
        this.hideTemplateIds = hideTemplateIds;
    }
}
