/*
 * Plays short game sounds by key while keeping at most one MediaPlayer alive; each call stops and
 * frees the previous player before creating the next.
 */
package com.ir;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.selnerix.Debug;

import java.util.HashMap;

final class Sounds {

    final static int SOUND_YOU_WIN = 2;
    final static int SOUND_YOU_LOSE = 3;
    final static int SOUND_GOOD_CHAR = 4;
    final static int SOUND_WRONG_CHAR = 5;
    private HashMap<Integer, Integer> soundIdMap;
    private SoundPool soundPool;
    private final Context context;
    private MediaPlayer mp;

    Sounds(Context context) {

        this.context = context;

        initSounds();
    }

    /**
     * The key is looked up in soundIdMap to get the raw resource; any failure while creating or
     * starting playback is caught and logged.
     */
    void playSound(int soundKey) {
        try {
            // Reset any current playback.
            if (mp != null) {
                mp.stop();
                mp.release();
                mp = null;
            }

            mp = MediaPlayer.create(context, soundIdMap.get(soundKey));
            mp.seekTo(0);
            mp.start();
        } catch (final Exception e) {
            Debug.ex("Sound: " + soundKey, e);
        }
    }

    /**
     * Frees the current player's resources; call when sounds are no longer needed.
     */
    void release() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    @SuppressLint("UseSparseArrays")
	private void initSounds() {

        soundIdMap = new HashMap<Integer, Integer>();

        soundIdMap.put(SOUND_YOU_WIN, R.raw.win_test);
        soundIdMap.put(SOUND_GOOD_CHAR, R.raw.good_char);
        soundIdMap.put(SOUND_WRONG_CHAR, R.raw.wrong_char);
    }
}
