package com.infocombinat.coloringlib;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the coloring library's Sound: short sounds loaded once into a SoundPool and played by
 * the id that the map keeps under their name.
 */
public class Sound {
    private static final Map<String, Integer> map = new HashMap<>();
    private static final SoundPool soundPool = new SoundPool.Builder().build();

    public static Map<String, Integer> getMap() {
        return map;
    }

    public static void loadSound(Context context, String name, int resId) {
        map.put(name, soundPool.load(context, resId, 1));
    }

    public static void playSound(int soundId) {
        soundPool.play(soundId, 1, 1, 1, 0, 1);
    }
}
