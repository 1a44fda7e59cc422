package com.bravara.tvmosaic;

import com.bravara.dvblink_common.VideoInfo;

/**
 * Fixed names the app uses (language folder in the assets, preferences file) and the genre colour
 * of a programme, taken from its category flags.
 */
public class AppPaths {

    public static final String BASE_DIR = "language";
    public static final String PREFERENCES_NAME = "tvmosaic_settings";

    public static boolean hasGenre(VideoInfo info) {
        return getGenreColor(info) != R.color.genre_none;
    }

    /**
     * Colour resource of the first matching genre group; R.color.genre_none when no flag is set.
     */
    public static int getGenreColor(VideoInfo info) {
        if (info.catNews || info.catDocumentary || info.catEducational)
            return R.color.genre_news;
        if (info.catKids)
            return R.color.genre_kids;
        if (info.catSports)
            return R.color.genre_sport;
        if (info.catMusic)
            return R.color.genre_music;
        if (info.catMovie || info.catAction || info.catComedy || info.catDrama || info.catHorror
                || info.catRomance || info.catScifi || info.catThriller || info.catAdult)
            return R.color.genre_movie;
        if (info.catSerial || info.catSoap || info.catReality || info.catSpecial)
            return R.color.genre_serial;
        return R.color.genre_none;
    }
}
