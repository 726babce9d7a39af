package com.ixlevia.clipstudio.coreclip;

import java.util.HashSet;
import java.util.Set;

/**
 * The clip's play time line: its length is the edited length of all items (ms), and each track
 * (one per item, by index) can be switched off.
 */
public class ClipTimeline {
    private final ClipModel model;
    private final Set<Integer> disabledTracks = new HashSet<>();

    ClipTimeline(ClipModel model) {
        this.model = model;
    }

    public long getDuration() {
        return model.getTotalDuration(true);
    }

    public void setTrackEnabled(int track, boolean enabled) {
        if (enabled) {
            disabledTracks.remove(track);
        } else {
            disabledTracks.add(track);
        }
    }

    public boolean isTrackEnabled(int track) {
        return !disabledTracks.contains(track);
    }
}
