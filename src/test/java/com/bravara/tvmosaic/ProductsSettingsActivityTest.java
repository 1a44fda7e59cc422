package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductsSettingsActivityTest extends AppTest {
	/** Opens the products screen and picks the Plus product (the free one is listed first). */
	private ProductsSettingsActivity openPlus() throws Exception {
		ProductsSettingsActivity screen = Robolectric.buildActivity(ProductsSettingsActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.products_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		return screen;
	}

	private static String plusInfo() throws Exception {
		ProductsSettingsActivity screen = Robolectric.buildActivity(ProductsSettingsActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.products_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return text(list.getAdapter().getView(1, null, list), R.id.text2);
	}

	@Test
	public void aProductTrialIsActivated() throws Exception {
		startServer();
		ProductsSettingsActivity screen = openPlus();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.trial_link).getVisibility());
		screen.findViewById(R.id.trial_link).performClick();
		waitFor(() -> !screen.progressDialog.isShowing());

		assertTrue(plusInfo().startsWith(screen.settings.translate(ResourceKeys.SettingsProductStatusTrial)));
	}

	@Test
	public void aProductIsRegisteredWithItsSerial() throws Exception {
		startServer();
		ProductsSettingsActivity screen = openPlus();
		screen.findViewById(R.id.register_link).performClick();
		((EditText) screen.findViewById(R.id.email)).setText("viewer@example.org");
		((EditText) screen.findViewById(R.id.serial)).setText("PLUS-7Q2K-LOOP-0001");
		((EditText) screen.findViewById(R.id.name)).setText("Viewer");
		screen.findViewById(R.id.activate_link).performClick();
		waitFor(() -> !screen.progressDialog.isShowing());

		String info = plusInfo();
		assertTrue(info, info.startsWith(screen.settings.translate(ResourceKeys.SettingsProductStatusRegistered)));
		assertTrue(info, info.contains("Viewer") && info.contains("PLUS-7Q2K-LOOP-0001"));
	}
}
