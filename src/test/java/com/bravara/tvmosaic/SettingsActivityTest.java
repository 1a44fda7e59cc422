/*
 * Checks that values chosen on the settings screens are stored and read back by the screens that
 * use them: the start screen, the language, an advanced guide option and the transcoding options.
 * Each setting row is clicked once, and then its shown value is read from its label. The value is
 * then checked on a screen built afresh, which shows that it was stored and not only drawn.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.XmlSerializer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends AppTest {
	@Test
	public void theChosenStartScreenIsWhatTheAppOpensNext() {
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View row = screen.findViewById(R.id.first_start_spinner);
		// One click changes the start-screen choice to the recordings page.
		row.performClick();
		assertEquals(screen.settings.translate(ResourceKeys.RecordedTvPageTitle), text(row, R.id.spinner_label));

		// An app started afterwards opens that page first.
		assertTrue(startApp() instanceof TVRecordsActivity);
	}

	@Test
	public void aChosenLanguageRedrawsTheScreen() {
		// A stored language without a language file shows the keys themselves.
		setPreference("language", "Klingon");
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With no language file for the stored language, the title shows its raw key.
		assertEquals(ResourceKeys.SettingsPageTitle, screen.titleView.getText().toString());

		screen.findViewById(R.id.language_spinner).performClick();
		pick("English");
		assertEquals("English", screen.appState.getLanguage());
		// The title is redrawn in place, without rebuilding the activity.
		assertEquals(screen.settings.translate(ResourceKeys.SettingsPageTitle), screen.titleView.getText().toString());
		assertEquals("English", text(screen.findViewById(R.id.language_spinner), R.id.spinner_label));
	}

	@Test
	public void anAdvancedSettingIsReadBackByTheGuide() throws Exception {
		startServer();
		GuideActivity guide = startGuide();
		// Before the change, the guide numbers its first channel 1.
		assertEquals("1", text(guide.channelContainer.getChildAt(0), R.id.number));
		// Settings are reached through the guide's action pane, as from the guide's menu.
		guide.onActionSelected(ActionPane.ACTION_SETTINGS);
		SettingsActivity settings = follow(guide);
		settings.findViewById(R.id.advanced_settings_link).performClick();
		AdvancedSettingsActivity advanced = follow(settings);
		assertEquals(View.VISIBLE, advanced.findViewById(R.id.timeshifting_spinner).getVisibility());
		View row = advanced.findViewById(R.id.channels_number_spinner);
		// One click turns channel numbering off.
		row.performClick();
		assertEquals(advanced.settings.translate(ResourceKeys.Off), text(row, R.id.spinner_label));

		// A guide started after the change shows no number on its first channel.
		assertEquals("", text(startGuide().channelContainer.getChildAt(0), R.id.number));
	}

	@Test
	public void transcodingSettingsCycleAndStay() throws Exception {
		// The transcoding rows need stored server settings that report transcoding support.
		ServerSettings supported = new ServerSettings();
		supported.serverAddress = "127.0.0.1";
		supported.transcodingSupported = true;
		setPreference("server_settings", XmlSerializer.toXml(supported));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.video_transcoding).performClick();
		TranscodingSettingsActivity screen = follow(settings);
		int[] rows = {R.id.transcoding_enabled, R.id.bitrate_spinner, R.id.resolution_spinner, R.id.chromecast_bitrate_spinner};
		// Each of the four rows is clicked exactly once.
		for (int row : rows)
			screen.findViewById(row).performClick();

		// A new transcoding screen reads the stored values, so its labels show what was saved.
		screen = Robolectric.buildActivity(TranscodingSettingsActivity.class).setup().get();
		String[] shown = {screen.settings.translate(ResourceKeys.On), "768", "1 : 2", "8192"};
		for (int i = 0; i < rows.length; i++)
			assertEquals(shown[i], text(screen.findViewById(rows[i]), R.id.spinner_label));
	}

	@Test
	public void aboutShowsTheVersionAndDevelopmentShowsProductsAndUpdate() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Outside development mode, the products link is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.product_settings_link).getVisibility());
		settings.findViewById(R.id.about_link).performClick();
		AboutActivity about = follow(settings);
		// The about text starts with the translated version word, followed by the version name and
		// code.
		assertTrue(text(about.findViewById(android.R.id.content), R.id.about_info).startsWith(about.settings.translate(ResourceKeys.Version) + " 1.0(1)"));

		// With the development flag stored, a rebuilt settings screen shows the products and
		// update links.
		setPreference("in_development", true);
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.product_settings_link).performClick();
		assertEquals(ProductsSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.update_settings_link).performClick();
		assertEquals(UpdateActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
