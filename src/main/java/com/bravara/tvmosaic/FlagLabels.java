/*
 * Maps program genre bit flags to translated labels. loadLabels fills a static map from a language
 * bundle, sorted alphabetically by label text. The other methods read that map, so they return
 * labels in that sorted order. Before loadLabels runs the map is empty: labelFor returns null,
 * flagForLabel returns 0, getLabels returns an empty array and joinLabels returns an empty string.
 */
package com.bravara.tvmosaic;

import android.annotation.SuppressLint;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Silences the Android lint advice to use a sparse array for the Long-keyed HashMap.
 */
@SuppressLint("UseSparseArrays")
public class FlagLabels
{
	/**
	 * Each genre is one bit of a long, so a program flag value can combine several genres.
	 * FLAG_ADULT is 1L << 18 = 262144.
	 */
	public static final long FLAG_NONE = 0L;
	public static final long FLAG_NEWS = 1L;
	public static final long FLAG_KIDS = FLAG_NEWS << 1;
	public static final long FLAG_MOVIE = FLAG_KIDS << 1;
	public static final long FLAG_SPORT = FLAG_MOVIE << 1;
	public static final long FLAG_DOCUMENTARY = FLAG_SPORT << 1;
	public static final long FLAG_ACTION = FLAG_DOCUMENTARY << 1;
	public static final long FLAG_COMEDY = FLAG_ACTION << 1;
	public static final long FLAG_DRAMA = FLAG_COMEDY << 1;
	public static final long FLAG_EDU = FLAG_DRAMA << 1;
	public static final long FLAG_HORROR = FLAG_EDU << 1;
	public static final long FLAG_MUSIC = FLAG_HORROR << 1;
	public static final long FLAG_REALITY = FLAG_MUSIC << 1;
	public static final long FLAG_ROMANCE = FLAG_REALITY << 1;
	public static final long FLAG_SCIFI = FLAG_ROMANCE << 1;
	public static final long FLAG_SERIAL = FLAG_SCIFI << 1;
	public static final long FLAG_SOAP = FLAG_SERIAL << 1;
	public static final long FLAG_SPECIAL = FLAG_SOAP << 1;
	public static final long FLAG_THRILLER = FLAG_SPECIAL << 1;
	public static final long FLAG_ADULT = FLAG_THRILLER << 1;
	
	/**
	 * Replaced as a whole by loadLabels. Because it is a LinkedHashMap, iteration follows
	 * insertion order, which is label order.
	 */
	static LinkedHashMap<Long, String> labels = new LinkedHashMap<Long, String>();

	/**
	 * A linear, case-insensitive scan, so "news" matches "News". The first match in label order
	 * wins, and no match returns 0, the value of FLAG_NONE.
	 */
	public static long flagForLabel(String label)
	{
		for (Entry<Long, String> entry : labels.entrySet())
			if (entry.getValue().equalsIgnoreCase(label))
				return entry.getKey();
		return 0;
	}
	
	/**
	 * An exact key lookup, so a combined flag such as FLAG_NEWS | FLAG_KIDS = 3 returns null. Only
	 * single-bit flags have labels.
	 */
	public static String labelFor(long flag)
	{
		return labels.get(flag);
	}

	public static void loadLabels(AssetLanguageBundle bundle)
	{
		// This local map hides the static field of the same name until the field is assigned at
		// the end.
		HashMap<Long, String> labels = new HashMap<Long, String>();

		labels.put(FLAG_NEWS, bundle.translate(ResourceKeys.GenreNews));
		labels.put(FLAG_KIDS, bundle.translate(ResourceKeys.GenreKids));
		labels.put(FLAG_MOVIE, bundle.translate(ResourceKeys.GenreMovie));
		labels.put(FLAG_SPORT, bundle.translate(ResourceKeys.GenreSport));
		labels.put(FLAG_DOCUMENTARY, bundle.translate(ResourceKeys.GenreDocumentary));
		labels.put(FLAG_ACTION, bundle.translate(ResourceKeys.GenreAction));
		labels.put(FLAG_COMEDY, bundle.translate(ResourceKeys.GenreComedy));
		labels.put(FLAG_DRAMA, bundle.translate(ResourceKeys.GenreDrama));
		labels.put(FLAG_EDU, bundle.translate(ResourceKeys.GenreEdu));
		labels.put(FLAG_HORROR, bundle.translate(ResourceKeys.GenreHorror));
		labels.put(FLAG_MUSIC, bundle.translate(ResourceKeys.GenreMusic));
		labels.put(FLAG_REALITY, bundle.translate(ResourceKeys.GenreReality));
		labels.put(FLAG_ROMANCE, bundle.translate(ResourceKeys.GenreRomance));
		labels.put(FLAG_SCIFI, bundle.translate(ResourceKeys.GenreSciFi));
		labels.put(FLAG_SERIAL, bundle.translate(ResourceKeys.GenreSerial));
		labels.put(FLAG_SOAP, bundle.translate(ResourceKeys.GenreSoap));
		labels.put(FLAG_SPECIAL, bundle.translate(ResourceKeys.GenreSpecial));
		labels.put(FLAG_THRILLER, bundle.translate(ResourceKeys.GenreThriller));
		labels.put(FLAG_ADULT, bundle.translate(ResourceKeys.GenreAdult));

		Set<Entry<Long, String>> mapEntries = labels.entrySet();
		// Compares labels with String.compareTo, which is case-sensitive, so capital letters sort
		// before lower-case ones.
		Comparator<Entry<Long, String>> cmp = new Comparator<Entry<Long, String>>()
		{
			@Override
			public int compare(Entry<Long, String> lhs, Entry<Long, String> rhs)
			{
				return lhs.getValue().compareTo(rhs.getValue());
			}
		};

		// The TreeSet treats two entries with equal labels as the same, so if two genres translate
		// to the same text only one is kept.
		SortedSet<Entry<Long, String>> sortedEntries = new TreeSet<Entry<Long, String>>(cmp);

		sortedEntries.addAll(mapEntries);
		FlagLabels.labels = new LinkedHashMap<Long, String>();
		for (Entry<Long, String> entry : sortedEntries)
			FlagLabels.labels.put(entry.getKey(), entry.getValue());
	}


	/**
	 * Returns the labels in alphabetical order. The array index follows the map's iteration order,
	 * not the bit position.
	 */
	public static String[] getLabels()
	{
		return labels.values().toArray(new String[labels.values().size()]);
	}
	
	/**
	 * ANDs each known flag with the argument. For flag 3 (NEWS | KIDS) it joins both labels with
	 * "/" in alphabetical order. Flag 0, or bits with no label, add nothing.
	 */
	public static String joinLabels(long flag)
	{
		String result = new String(); 
		for (Entry<Long, String> entry : labels.entrySet())
			if ((entry.getKey() & flag) != 0)
			{
				if (!result.isEmpty())
					result += "/";
				result += entry.getValue();
			}
		return result;
	}
}
