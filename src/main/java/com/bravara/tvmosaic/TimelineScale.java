/*
 * Keeps one guide time window in static fields shared by every caller. setRange sets the window,
 * and the converters measure from startTime.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.util.Pair;

import com.bravara.dvblink_common.DateTimeUtils;

/**
 * Maps times to horizontal dp offsets on the guide; one dp covers SECONDS_PER_DP time units.
 */
public class TimelineScale {
	public static double SECONDS_PER_DP = (180.0 / 16);

	private static long startTime;
	private static long endTime;

	public static int timeToDp(Context context, long time) {
		double delta = time - startTime;
		double density = context.getResources().getDisplayMetrics().density;
		// The result is multiplied by display density, so it is a pixel count, and the cast
		// truncates toward zero. For example, at density 2.0, a time 900 after startTime gives 900
		// / 11.25 * 2 = 160.
		return (int) ((delta / SECONDS_PER_DP) * density);
	}

	public static int durationToDp(Context context, long startedAt, long stoppedAt) {
		double duration = stoppedAt - startedAt;
		double density = context.getResources().getDisplayMetrics().density;
		return (int) ((duration / SECONDS_PER_DP) * density);
	}

	public static long dpToTime(Context context, int x) {
		double density = context.getResources().getDisplayMetrics().density;
		// Inverse of timeToDp: 160 at density 2.0 maps back to startTime + 900.
		double delta = x * SECONDS_PER_DP / density;
		return (long) (startTime + delta);
	}

	public static Pair<Long, Long> getRange() {
		return new Pair<Long, Long>(startTime, endTime);
	}

	public static void setRange(GuideActivity guideActivity, long startTime, long endTime) {
		TimelineScale.startTime = startTime;
		TimelineScale.endTime = endTime;
	}

	public static int timeToDpUntilNow(Context context, long time) {
		return durationToDp(context, time, DateTimeUtils.currentTimeSeconds());
	}
	public static long getStartTime() {
		return startTime;
	}
	public static long getEndTime() {
		return endTime;
	}
}
