/*
 * Maps an "event" element, taking id and name from attributes and every other field from a child
 * element of the same alias. The text fields hold descriptions, credits, a categories string and
 * an image reference. The numeric fields hold start time, duration, year, episode and season
 * numbers and two star counts. The boolean fields hold HDTV, premiere and repeat flags and one
 * flag per "cat_" genre.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("event")
public class Event extends XmlSerializer {
    /**
     * id and name are attributes of the event element, unlike every other field here, which is a
     * child element.
     */
    @XStreamAlias("id")
    @XStreamAsAttribute
    public String id;
    @XStreamAlias("name")
    @XStreamAsAttribute
    public String name;
    @XStreamAlias("short_desc")
    public String shortDescription;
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
     * categories is free text and is read separately from the "cat_" boolean flags below; nothing
     * here keeps the two in step.
     */
    @XStreamAlias("categories")
    public String categories;
    @XStreamAlias("image")
    public String image;
    /**
     * None of the numeric or boolean fields has an initializer, so a child element missing from
     * the XML leaves its field at 0 or false.
     */
    @XStreamAlias("start_time")
    public long startTime;
    @XStreamAlias("duration")
    public long duration;
    @XStreamAlias("year")
    public long year;
    @XStreamAlias("episode_num")
    public long episodeNumber;
    @XStreamAlias("season_num")
    public long seasonNumber;
    @XStreamAlias("stars_num")
    public long starsNumber;
    /**
     * starsMaxNumber is the second star count, read from "starsmax_num"; the two are stored
     * independently and are not checked against each other.
     */
    @XStreamAlias("starsmax_num")
    public long starsMaxNumber;
    @XStreamAlias("hdtv")
    public boolean hdtv;
    @XStreamAlias("premiere")
    public boolean premiere;
    @XStreamAlias("repeat")
    public boolean repeat;
    @XStreamAlias("cat_action")
    public boolean action;
    @XStreamAlias("cat_comedy")
    public boolean comedy;
    @XStreamAlias("cat_documentary")
    public boolean documentary;
    @XStreamAlias("cat_drama")
    public boolean drama;
    @XStreamAlias("cat_educational")
    public boolean educational;
    @XStreamAlias("cat_horror")
    public boolean horror;
    @XStreamAlias("cat_kids")
    public boolean kids;
    @XStreamAlias("cat_movie")
    public boolean movie;
    @XStreamAlias("cat_music")
    public boolean music;
    @XStreamAlias("cat_news")
    public boolean news;
    @XStreamAlias("cat_reality")
    public boolean reality;
    @XStreamAlias("cat_romance")
    public boolean romance;
    @XStreamAlias("cat_scifi")
    public boolean scifi;
    @XStreamAlias("cat_serial")
    public boolean serial;
    @XStreamAlias("cat_soap")
    public boolean soap;
    @XStreamAlias("cat_special")
    public boolean special;
    @XStreamAlias("cat_sports")
    public boolean sports;
    @XStreamAlias("cat_thriller")
    public boolean thriller;
    @XStreamAlias("cat_adult")
    public boolean adult;
    /**
     * The Java name differs from the element name; only the alias "cat_series" must match the XML.
     */
    @XStreamAlias("cat_series")
    public boolean seriesCategory;
}
