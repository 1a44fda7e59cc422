package com.bravara.tvmosaic;

import com.bravara.dvblink_common.VideoInfo;

/**
 * Fixed names the app uses (language folder in the assets, preferences file) and the genre colour
 * of a programme, taken from its category flags.
 */
public class AppPaths {

    public static final String BASE_DIR = "language";
    public static final String PREFERENCES_NAME = "tvmosaic_settings";

    /**
     * Index i here is the colour for flag i in genreFlags. A new genre goes in at the same
     * position in both arrays, or colours shift and the lookup can run past the end.
     */
    private static final int[] GENRE_COLORS = {
            R.color.genre_news, R.color.genre_kids, R.color.genre_movie, R.color.genre_sports,
            R.color.genre_documentary, R.color.genre_action, R.color.genre_comedy, R.color.genre_drama,
            R.color.genre_educational, R.color.genre_horror, R.color.genre_music, R.color.genre_reality,
            R.color.genre_romance, R.color.genre_scifi, R.color.genre_serial, R.color.genre_soap,
            R.color.genre_special, R.color.genre_thriller, R.color.genre_adult };

    private static boolean[] genreFlags(VideoInfo info) {
        return new boolean[] {
                info.catNews, info.catKids, info.catMovie, info.catSports,
                info.catDocumentary, info.catAction, info.catComedy, info.catDrama,
                info.catEducational, info.catHorror, info.catMusic, info.catReality,
                info.catRomance, info.catScifi, info.catSerial, info.catSoap,
                info.catSpecial, info.catThriller, info.catAdult };
    }

    public static boolean hasGenre(VideoInfo info) {
        for (boolean flag : genreFlags(info))
            if (flag)
                return true;
        return false;
    }

    /**
     * Colour resource of the first genre flag set; a programme without one gets the guide's bar
     * colour.
     */
    public static int getGenreColor(VideoInfo info) {
        boolean[] flags = genreFlags(info);
        // The first set flag wins, so the array order is the priority: news and movie both set
        // gives the news colour.
        for (int i = 0; i < flags.length; i++)
            if (flags[i])
                return GENRE_COLORS[i];
        return R.color.guide_bar_bkg;
    }
}
