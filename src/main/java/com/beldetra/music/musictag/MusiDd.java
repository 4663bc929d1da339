package com.beldetra.music.musictag;

public class MusiDd {

    public String getyg(int g) {
        String xyg = null;

        // The input is shifted down by 260 before the range checks.
        int i = g - 260;

        // Each range takes its lower bound, so a value on a boundary (30, 58, 233, ...) starts the
        // next range.
        if (i < 30)
            xyg = "-1";


        if ((i >= 30) & (i < 58))
            xyg = "-2";
        if ((i >= 58) & (i < 90))
            xyg = "-3";
        if ((i >= 90) & (i < 130))
            xyg = "-4";
        if ((i >= 130) & (i < 180))
            xyg = "-5";
        if ((i >= 180) & (i < 230))
            xyg = "-6";

        if ((i >= 230) & (i < 233))
            xyg = "-7";

        if ((i >= 233) & (i < 263))
            xyg = "1";
        if ((i >= 263) & (i < 327))
            xyg = "2";
        if ((i >= 327) & (i < 400))
            xyg = "3";
        if ((i >= 400) & (i < 438))
            xyg = "4";
        if ((i >= 438) & (i < 524))
            xyg = "5";
        if ((i >= 524) & (i < 620))
            xyg = "6";
        if ((i >= 620) & (i < 728))
            xyg = "7";



        if ((i >= 728) & (i < 790))
            xyg = "+1";
        if ((i >= 790) & (i < 914))
            xyg = "+2";
        if ((i >= 914) & (i < 1058))
            xyg = "+3";
        if ((i >= 1058) & (i < 1136))
            xyg = "+4";
        if ((i >= 1136) & (i < 1308))
            xyg = "+5";
        if ((i >= 1308) & (i < 1760))
            xyg = "+6";
        // This overlaps the "+6" range; for i above 1500 the later "+7" assignment wins.
        if (i > 1500)
            xyg = "+7";


        return xyg;
    }
}
