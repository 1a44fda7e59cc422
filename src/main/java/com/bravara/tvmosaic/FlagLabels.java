package com.bravara.tvmosaic;

import android.annotation.SuppressLint;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressLint("UseSparseArrays")
public class FlagLabels
{
	/**
	 * Each genre is one bit of a long, so a program flag value can combine several genres.
	 * FLAG_BIT_18 is 1L << 18 = 262144.
	 */
	public static final long FLAG_NONE = 0L;
	public static final long FLAG_BIT_0 = 1L;
	public static final long FLAG_BIT_1 = FLAG_BIT_0 << 1;
	public static final long FLAG_BIT_2 = FLAG_BIT_1 << 1;
	public static final long FLAG_BIT_3 = FLAG_BIT_2 << 1;
	public static final long FLAG_BIT_4 = FLAG_BIT_3 << 1;
	public static final long FLAG_BIT_5 = FLAG_BIT_4 << 1;
	public static final long FLAG_BIT_6 = FLAG_BIT_5 << 1;
	public static final long FLAG_BIT_7 = FLAG_BIT_6 << 1;
	public static final long FLAG_BIT_8 = FLAG_BIT_7 << 1;
	public static final long FLAG_BIT_9 = FLAG_BIT_8 << 1;
	public static final long FLAG_BIT_10 = FLAG_BIT_9 << 1;
	public static final long FLAG_BIT_11 = FLAG_BIT_10 << 1;
	public static final long FLAG_BIT_12 = FLAG_BIT_11 << 1;
	public static final long FLAG_BIT_13 = FLAG_BIT_12 << 1;
	public static final long FLAG_BIT_14 = FLAG_BIT_13 << 1;
	public static final long FLAG_BIT_15 = FLAG_BIT_14 << 1;
	public static final long FLAG_BIT_16 = FLAG_BIT_15 << 1;
	public static final long FLAG_BIT_17 = FLAG_BIT_16 << 1;
	public static final long FLAG_BIT_18 = FLAG_BIT_17 << 1;
	
	/**
	 * After loadLabels this map iterates in label order. Before it is loaded, lookups return null
	 * or 0 and joins return an empty string.
	 */
	static LinkedHashMap<Long, String> labels = new LinkedHashMap<Long, String>();

	public static long flagForLabel(String label)
	{
		for (Entry<Long, String> entry : labels.entrySet())
			if (entry.getValue().equalsIgnoreCase(label))
				return entry.getKey();
		// 0 equals FLAG_NONE and means no label matched, ignoring case.
		return 0;
	}
	
	public static String labelFor(long flag)
	{
		return labels.get(flag);
	}

	public static void loadLabels(AssetLanguageBundle bundle)
	{
		HashMap<Long, String> labels = new HashMap<Long, String>();

		labels.put(FLAG_BIT_0, bundle.translate(ResourceKeys.GenreNews));
		labels.put(FLAG_BIT_1, bundle.translate(ResourceKeys.GenreKids));
		labels.put(FLAG_BIT_2, bundle.translate(ResourceKeys.GenreMovie));
		labels.put(FLAG_BIT_3, bundle.translate(ResourceKeys.GenreSport));
		labels.put(FLAG_BIT_4, bundle.translate(ResourceKeys.GenreDocumentary));
		labels.put(FLAG_BIT_5, bundle.translate(ResourceKeys.GenreAction));
		labels.put(FLAG_BIT_6, bundle.translate(ResourceKeys.GenreComedy));
		labels.put(FLAG_BIT_7, bundle.translate(ResourceKeys.GenreDrama));
		labels.put(FLAG_BIT_8, bundle.translate(ResourceKeys.GenreEdu));
		labels.put(FLAG_BIT_9, bundle.translate(ResourceKeys.GenreHorror));
		labels.put(FLAG_BIT_10, bundle.translate(ResourceKeys.GenreMusic));
		labels.put(FLAG_BIT_11, bundle.translate(ResourceKeys.GenreReality));
		labels.put(FLAG_BIT_12, bundle.translate(ResourceKeys.GenreRomance));
		labels.put(FLAG_BIT_13, bundle.translate(ResourceKeys.GenreSciFi));
		labels.put(FLAG_BIT_14, bundle.translate(ResourceKeys.GenreSerial));
		labels.put(FLAG_BIT_15, bundle.translate(ResourceKeys.GenreSoap));
		labels.put(FLAG_BIT_16, bundle.translate(ResourceKeys.GenreSpecial));
		labels.put(FLAG_BIT_17, bundle.translate(ResourceKeys.GenreThriller));
		labels.put(FLAG_BIT_18, bundle.translate(ResourceKeys.GenreAdult));

		Set<Entry<Long, String>> mapEntries = labels.entrySet();
		Comparator<Entry<Long, String>> cmp = new Comparator<Entry<Long, String>>()
		{
			@Override
			public int compare(Entry<Long, String> lhs, Entry<Long, String> rhs)
			{
				// Sorts by translated label with case-sensitive compareTo. The TreeSet keeps only
				// one entry for identical labels, so two genres translated the same lose one flag.
				return lhs.getValue().compareTo(rhs.getValue());
			}
		};

		SortedSet<Entry<Long, String>> sortedEntries = new TreeSet<Entry<Long, String>>(cmp);

		sortedEntries.addAll(mapEntries);
		FlagLabels.labels = new LinkedHashMap<Long, String>();
		for (Entry<Long, String> entry : sortedEntries)
			FlagLabels.labels.put(entry.getKey(), entry.getValue());
	}


	public static String[] getLabels()
	{
		return labels.values().toArray(new String[labels.values().size()]);
	}
	
	/**
	 * Joins the labels of every set bit with "/" in label order. Example: 1 | 4 gives "News/Movie"
	 * if News sorts before Movie.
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
