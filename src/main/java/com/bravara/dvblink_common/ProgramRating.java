/*
 * Maps a program element that holds an id string and two floats, rating and score, read from child
 * elements of those names.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("program")
public class ProgramRating extends XmlSerializer {
	
	@XStreamAlias("id")
	public String id;

	@XStreamAlias("rating")
	public float rating;

	@XStreamAlias("score")
	public float score;
}
