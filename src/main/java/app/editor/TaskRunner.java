package app.editor;

import android.media.MediaActionSound;

/**
 * Plays the camera's action sounds (0 is the shutter click). Loaded when created; release frees
 * the player.
 */
public class TaskRunner {
    private MediaActionSound sound;

    public TaskRunner() {
        sound = new MediaActionSound();
        sound.load(MediaActionSound.SHUTTER_CLICK);
    }

    public void play(int soundId) {
        if (sound != null) {
            sound.play(soundId);
        }
    }

    public void release() {
        if (sound != null) {
            sound.release();
            sound = null;
        }
    }
}
