/*
 * Drives the product settings screen under Robolectric against the server that each test starts,
 * and checks that the server turns down both a trial request and an activation for the Plus
 * product. Each test opens the screen, selects the second list entry, and clicks through to the
 * server call. It then checks which page the flipper shows and the Plus status text that a freshly
 * built screen reads.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductsSettingsActivityTest extends AppTest {
	/** Opens the products screen and picks the Plus product (the free one is listed first). */
	private ProductsSettingsActivity openPlus() throws Exception {
		ProductsSettingsActivity screen = Robolectric.buildActivity(ProductsSettingsActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.products_list);
		// Waits until the adapter exists and lists both products, because the list fills after
		// setup returns; a click before then would find no row 1.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		return screen;
	}

	/**
	 * Builds a separate screen so the status comes from a fresh load and not from the screen under
	 * test.
	 */
	private static String plusInfo() throws Exception {
		ProductsSettingsActivity screen = Robolectric.buildActivity(ProductsSettingsActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.products_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row 1 is the Plus product; the text2 view of its row holds the status followed by the
		// description in brackets.
		return text(list.getAdapter().getView(1, null, list), R.id.text2);
	}

	/** The licence server refuses: the screen stays where it was, and the Plus product as it was. */
	private static void assertRefused(ProductsSettingsActivity screen, int page) throws Exception {
		// Checks only after the progress dialog closes, which is when the server reply has been
		// handled.
		waitFor(() -> !screen.progressDialog.isShowing());
		assertEquals(page, ((ViewFlipper) screen.findViewById(R.id.products_settings_flipper)).getCurrentView().getId());
		assertEquals(screen.settings.translate(ResourceKeys.SettingsProductStatusNoLicenseFile) + " ("
				+ screen.settings.translate(ResourceKeys.SettingsProductDescNoLicenseFileMsg) + ")", plusInfo());
	}

	@Test
	public void aTrialIsRefused() throws Exception {
		startServer();
		ProductsSettingsActivity screen = openPlus();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.trial_link).getVisibility());
		screen.findViewById(R.id.trial_link).performClick();
		assertRefused(screen, R.id.products_action_view);
	}

	@Test
	public void anActivationIsRefused() throws Exception {
		startServer();
		ProductsSettingsActivity screen = openPlus();
		screen.findViewById(R.id.register_link).performClick();
		((EditText) screen.findViewById(R.id.email)).setText("viewer@example.org");
		((EditText) screen.findViewById(R.id.serial)).setText("ABCD-1234");
		((EditText) screen.findViewById(R.id.name)).setText("Viewer");
		screen.findViewById(R.id.activate_link).performClick();
		assertRefused(screen, R.id.product_activation_params_view);
	}
}
