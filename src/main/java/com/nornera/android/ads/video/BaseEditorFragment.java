package com.nornera.android.ads.video;

/**
 * The events of a video ad's playback that are tracked (the VAST tracking events, with the progress and the
 * overlay being shown or hidden).
 */
public enum BaseEditorFragment
{
    CLICK_THRU,
    IMPRESSION,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    RESUME,
    PAUSE,
    ERROR,
    MUTE,
    UNMUTE,
    SKIP,
    RESTART,
    TIME_SPENT_VIEWING,
    PROGRESS,
    SHOW_OVERLAY,
    HIDE_OVERLAY
}
