/*
 * Turns a playback position into a fade volume for an audio cookie, fading in over the first 1500
 * ms of its interval and out over the last 1500 ms, then maps the 0 to 100 volume onto a
 * logarithmic MediaPlayer gain.
 */
package app.player;

import android.media.MediaPlayer;

import com.ixlevia.clipstudio.data.AudioCookie;

public class VolumeFader {

    public static void applyFade(int currentTime, AudioCookie audioCookie, MediaPlayer mediaPlayer) {
        if (mediaPlayer != null && audioCookie != null) {
            // Fade-in wins when both fades apply. Example: start 10000, volume 80, position 10750
            // gives 40; positions before start go negative and clamp to 0.
            if (currentTime < audioCookie.getInterval().getTimeStart() + 1500 && audioCookie.isFadeStart()) {
                setFadeVolume(mediaPlayer, (int) ((float) audioCookie.getVolume() * ((float) (currentTime - audioCookie.getInterval().getTimeStart()) / (float) 1500)));
            } else if (audioCookie.getInterval().getTimeEnd() - currentTime < 1500 && audioCookie.isFadeEnd()) {
                setFadeVolume(mediaPlayer, (int) ((float) audioCookie.getVolume() * ((float) (audioCookie.getInterval().getTimeEnd() - currentTime) / (float) 1500)));
            } else {
                setFadeVolume(mediaPlayer, audioCookie.getVolume());
            }
        }
    }

    public static void setFadeVolume(MediaPlayer mediaPlayer, int volume) {
        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }

        // Example: volume 40 gives ln 60 / ln 100 ≈ 0.889, so gain ≈ 0.111; volume 0 gives gain 0,
        // and 99 or 100 give gain 1.
        float newVolume = volume == 100 ? 0f : (float) (Math.log(100 - volume) / Math.log(100));
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1 - newVolume, 1 - newVolume);
        }
    }

}
