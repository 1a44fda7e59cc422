/*
 * Describes one video's metadata under a video_info element. It holds text fields for titles,
 * people, categories and an image, a start time, numbers such as duration, year, episode, season
 * and star counts, and boolean flags for hdtv, premiere, repeat and a set of genre categories.
 * Every numeric and boolean field starts at 0 or false, which are also Java's defaults, so a
 * missing element reads the same whether or not the initializers ran. Text fields start as null.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("video_info")
public class VideoInfo extends XmlSerializer {
    @XStreamAlias("name")
    public String name;

    @XStreamAlias("short_desc")
    public String shortDesc;

    /**
     * A long, unlike the int fields below, so values beyond the int range fit.
     */
    @XStreamAlias("start_time")
    public long startTime;

    @XStreamAlias("subname")
    public String subname;

    @XStreamAlias("language")
    public String language;

    @XStreamAlias("actors")
    public String actors;

    @XStreamAlias("directors")
    public String directors;

    @XStreamAlias("writers")
    public String writers;

    @XStreamAlias("producers")
    public String producers;

    @XStreamAlias("guests")
    public String guests;

    /**
     * This text is separate from the cat_ flags below, and nothing here keeps the two in step.
     */
    @XStreamAlias("categories")
    public String categories;

    @XStreamAlias("image")
    public String image;

    @XStreamAlias("duration")
    public int duration = 0;

    @XStreamAlias("year")
    public int year = 0;

    @XStreamAlias("episode_num")
    public int episodeNum = 0;

    @XStreamAlias("season_num")
    public int seasonNum = 0;

    @XStreamAlias("stars_num")
    public int starsNum = 0;

    @XStreamAlias("starsmax_num")
    public int starsMaxNum = 0;

    @XStreamAlias("hdtv")
    public boolean hdtv = false;

    @XStreamAlias("premiere")
    public boolean premiere = false;

    @XStreamAlias("repeat")
    public boolean repeat = false;

    /**
     * Each category flag is independent, so one video may set several, e.g. catComedy and catDrama
     * both true.
     */
    @XStreamAlias("cat_action")
    public boolean catAction = false;

    @XStreamAlias("cat_comedy")
    public boolean catComedy = false;

    @XStreamAlias("cat_documentary")
    public boolean catDocumentary = false;

    @XStreamAlias("cat_drama")
    public boolean catDrama = false;

    @XStreamAlias("cat_educational")
    public boolean catEducational = false;

    @XStreamAlias("cat_horror")
    public boolean catHorror = false;

    @XStreamAlias("cat_kids")
    public boolean catKids = false;

    @XStreamAlias("cat_movie")
    public boolean catMovie = false;

    @XStreamAlias("cat_music")
    public boolean catMusic = false;

    @XStreamAlias("cat_news")
    public boolean catNews = false;

    @XStreamAlias("cat_reality")
    public boolean catReality = false;

    @XStreamAlias("cat_romance")
    public boolean catRomance = false;

    @XStreamAlias("cat_scifi")
    public boolean catScifi = false;

    @XStreamAlias("cat_serial")
    public boolean catSerial = false;

    @XStreamAlias("cat_soap")
    public boolean catSoap = false;

    @XStreamAlias("cat_special")
    public boolean catSpecial = false;

    @XStreamAlias("cat_sports")
    public boolean catSports = false;

    @XStreamAlias("cat_thriller")
    public boolean catThriller = false;

    @XStreamAlias("cat_adult")
    public boolean catAdult = false;
}
