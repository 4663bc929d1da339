package com.beldetra.remind.libaray.utils;

import android.content.Context;

import com.beldetra.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the seven moods, from the "KEY，label" entries of R.array.select_emotions.
 */
public class EmotionsUtils {

    /**
     * The labels of the mood with this key (K, D, C, Y, M, W or T, any case); empty when unknown.
     */
    public static List<String> getEmotions7ByEmoKey(Context context, String emoKey) {
        List<String> emotions = new ArrayList<String>();
        for (String entry : context.getResources().getStringArray(R.array.select_emotions)) {
            // Entries must hold the full-width comma '，' between key and label; ',' does not split
            // them.
            String[] parts = entry.split("，");
            // A null key matches nothing. Several entries may share one key, hence a list.
            if (parts[0].equalsIgnoreCase(emoKey)) {
                emotions.add(parts[1]);
            }
        }
        return emotions;
    }
}
