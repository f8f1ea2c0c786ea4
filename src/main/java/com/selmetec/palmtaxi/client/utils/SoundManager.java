package com.selmetec.palmtaxi.client.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays short raw sounds. MediaPlayer plays on its own thread; each player is released when its
 * sound ends.
 */
public class SoundManager {

    private final Context context;

    public SoundManager(Context context) {
        this.context = context;
    }

    public void play(int rawRes) {
        // create returns null when the sound cannot be loaded; nothing is played then.
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }
}
