/*
 * Maps an integer to one of 21 labels, "-1" to "-7", "1" to "7" and "+1" to "+7", by fixed ranges
 * applied after subtracting 260.
 */
package com.beldetra.music.musictag;

public class MusicPitch {

    public String getPitch(int g) {
        String pitch = null;

        // Every input gets a label, so the result is never null: g = 700 gives i = 440, which
        // falls in [438, 524) and returns "5".
        int i = g - 260;

        // Each range takes its lower bound, so a value on a boundary (30, 58, 233, ...) starts the
        // next range.
        if (i < 30)
            pitch = "-1";


        if ((i >= 30) & (i < 58))
            pitch = "-2";
        if ((i >= 58) & (i < 90))
            pitch = "-3";
        if ((i >= 90) & (i < 130))
            pitch = "-4";
        if ((i >= 130) & (i < 180))
            pitch = "-5";
        if ((i >= 180) & (i < 230))
            pitch = "-6";

        if ((i >= 230) & (i < 233))
            pitch = "-7";

        if ((i >= 233) & (i < 263))
            pitch = "1";
        if ((i >= 263) & (i < 327))
            pitch = "2";
        if ((i >= 327) & (i < 400))
            pitch = "3";
        if ((i >= 400) & (i < 438))
            pitch = "4";
        if ((i >= 438) & (i < 524))
            pitch = "5";
        if ((i >= 524) & (i < 620))
            pitch = "6";
        if ((i >= 620) & (i < 728))
            pitch = "7";



        if ((i >= 728) & (i < 790))
            pitch = "+1";
        if ((i >= 790) & (i < 914))
            pitch = "+2";
        if ((i >= 914) & (i < 1058))
            pitch = "+3";
        if ((i >= 1058) & (i < 1136))
            pitch = "+4";
        if ((i >= 1136) & (i < 1308))
            pitch = "+5";
        if ((i >= 1308) & (i < 1760))
            pitch = "+6";
        // This check overlaps the previous range and runs after it, so i from 1501 to 1759 ends as
        // "+7" rather than "+6"; reordering the checks changes those results.
        if (i > 1500)
            pitch = "+7";


        return pitch;
    }
}
