/*
 * Builds a settings screen where each row shows a value stored in appState, and a click steps it
 * to the next entry of a fixed option list, saves it and updates the row's label. initOptions
 * fills the option lists that the click handlers read, so it must have run before any row is
 * clicked; setupViews fills the rows. The enabled row is a plain on/off toggle. The Chromecast
 * bitrate section is set up only outside the tablet layout and is hidden otherwise.
 */
package com.bravara.tvmosaic;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravara.dvblink_common.DateTimeUtils;

import java.util.ArrayList;

public class TranscodingSettingsActivity extends BaseActivity2 {

	private static final String TAG = "TranscodingSettingsActivity";

	private ArrayList<Integer> bitrateOptions;
	private ArrayList<Integer> chromecastBitrates;
	private ArrayList<Integer> scalingOptions;

	private String enabledLabel(final boolean mode) {
		return settings.translate(mode ? ResourceKeys.On : ResourceKeys.Off);
	}

	private void setupSettings() {
		setupCategory((RelativeLayout) findViewById(R.id.general_category), ResourceKeys.TranscoderGeneralSettings,
				ResourceKeys.TranscoderGeneralSettingsDesc);

		RelativeLayout item = ((RelativeLayout) findViewById(R.id.transcoding_enabled));
		((TextView) item.findViewById(R.id.title_text)).setText(settings.translate(ResourceKeys.TranscodingEnabled));
		((TextView) item.findViewById(R.id.desc_text)).setText(settings.translate(ResourceKeys.TranscodingEnabledDesc));

		// Defaults to off when nothing is stored.
		Boolean mode = appState.getValue("transcoding_enabled", false);
		((TextView) item.findViewById(R.id.spinner_label)).setText(enabledLabel(mode));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored value again at click time instead of using the captured mode,
				// so each click flips whatever is currently saved.
				boolean mode = appState.getValue("transcoding_enabled", false);
				mode = mode ? false : true;
				appState.setObject("transcoding_enabled", mode);
				TextView label = ((TextView) ((RelativeLayout) findViewById(R.id.transcoding_enabled))
						.findViewById(R.id.spinner_label));
				label.setText(enabledLabel(mode));
			}
		});

		item = ((RelativeLayout) findViewById(R.id.bitrate_spinner));
		((TextView) item.findViewById(R.id.title_text)).setText(settings.translate(ResourceKeys.BitrateTitle));
		((TextView) item.findViewById(R.id.desc_text)).setText(settings.translate(ResourceKeys.BitrateDesc));

		// Defaults are 512 here, 1 for scaling and 4096 for Chromecast; each default is repeated
		// in its click handler, so both places must change together.
		long value = appState.getValue("bitrate", (long) 512);
		((TextView) item.findViewById(R.id.spinner_label)).setText(String.valueOf(value));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout view = (RelativeLayout) findViewById(R.id.bitrate_spinner);
				TextView label = ((TextView) view.findViewById(R.id.spinner_label));
				long old_value = appState.getValue("bitrate", (long) 512);
				// The stored long is cast to int so autoboxing yields an Integer that can equal
				// the list's elements; a Long would never match and every click would reset to the
				// first option. For example, 768 steps to 1024 and 2048 wraps to 384.
				long new_value = nextOption(bitrateOptions, (int) old_value);
				appState.setObject("bitrate", new_value);
				label.setText(String.valueOf(new_value));
			}
		});

		item = ((RelativeLayout) findViewById(R.id.resolution_spinner));
		((TextView) item.findViewById(R.id.title_text)).setText(settings.translate(ResourceKeys.ScreenResolution));
		((TextView) item.findViewById(R.id.desc_text)).setText(settings.translate(ResourceKeys.ScreenResolutionDesc));

		// Scaling is shown as a ratio, so a stored 2 reads "1 : 2".
		value = appState.getValue("video_scaling", (long) 1);
		((TextView) item.findViewById(R.id.spinner_label)).setText(String.format("1 : %d", value));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout view = (RelativeLayout) findViewById(R.id.resolution_spinner);
				TextView label = ((TextView) view.findViewById(R.id.spinner_label));
				long old_value = appState.getValue("video_scaling", (long) 1);
				long new_value = nextOption(scalingOptions, (int) old_value);
				appState.setObject("video_scaling", new_value);
				label.setText(String.format("1 : %d", new_value));
			}
		});

		if (!DateTimeUtils.isTabletLayout(context)) {
			setupCategory((RelativeLayout) findViewById(R.id.chromecast_settings),
					ResourceKeys.ChromecastGeneralSettings, ResourceKeys.ChromecastGeneralSettingsDesc);

			item = ((RelativeLayout) findViewById(R.id.chromecast_bitrate_spinner));
			((TextView) item.findViewById(R.id.title_text))
					.setText(settings.translate(ResourceKeys.BitrateTitle));
			((TextView) item.findViewById(R.id.desc_text)).setText(settings
					.translate(ResourceKeys.BitrateDesc));

			long bitrate = appState.getValue("chromecast_bitrate", (long) 4096);
			((TextView) item.findViewById(R.id.spinner_label)).setText(String.valueOf(bitrate));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RelativeLayout view = (RelativeLayout) findViewById(R.id.chromecast_bitrate_spinner);
					TextView label = ((TextView) view.findViewById(R.id.spinner_label));
					long old_value = appState.getValue("chromecast_bitrate", (long) 4096);
					long new_value = nextOption(chromecastBitrates, (int) old_value);
					appState.setObject("chromecast_bitrate", new_value);
					label.setText(String.valueOf(new_value));
				}
			});
		} else {
			((RelativeLayout) findViewById(R.id.chromecast_settings)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.chromecast_bitrate_spinner))
					.setVisibility(View.GONE);
		}
	}

	/**
	 * The lists are in ascending order, which is the order clicks step through.
	 */
	@Override
	protected void initOptions() {
		bitrateOptions = new ArrayList<Integer>();
		bitrateOptions.add(384);
		bitrateOptions.add(512);
		bitrateOptions.add(768);
		bitrateOptions.add(1024);
		bitrateOptions.add(1536);
		bitrateOptions.add(2048);

		chromecastBitrates = new ArrayList<Integer>();
		chromecastBitrates.add(512);
		chromecastBitrates.add(1024);
		chromecastBitrates.add(2048);
		chromecastBitrates.add(4096);
		chromecastBitrates.add(8192);

		scalingOptions = new ArrayList<Integer>();
		scalingOptions.add(1);
		scalingOptions.add(2);
		scalingOptions.add(4);
	}

	/**
	 * Returns the entry after current_value and wraps to the first after the last; a value not in
	 * the list (index -1) also restarts at the first. With scalingOptions, 4 gives 1 and a stored
	 * 3 gives 1.
	 */
	protected <T> T nextOption(ArrayList<T> options, T current_value) {
		int index = options.indexOf(current_value);

		if (index == -1 || index == options.size() - 1)
			index = 0;
		else
			index++;

		return options.get(index);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.transcoding_settings_activity;
	}

	@Override
	protected void setupViews() {
		setupSettings();

		titleView.setText(settings.translate(ResourceKeys.Transcoding));
		super.setupViews();
	}
}
