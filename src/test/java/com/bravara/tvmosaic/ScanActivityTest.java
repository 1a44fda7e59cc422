/*
 * Drives the tuner and channel scan screen against the test server. Each test launches the screen
 * and waits for the device list to fill, then acts on rows by position. In every test here, row 0
 * is the add-a-tuner entry, row 1 the built-in USB tuner, and later rows manual network tuners.
 * titles joins all rows into one pipe-separated string, so a single assertion checks both order
 * and content. The scan tests share startScan, which walks from the tuner's action pane through
 * the scanner, country and provider lists, and progress reads its views from the latest dialog.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravara.dvblink_common.ConciseParamMap;
import com.bravara.dvblink_common.Device;
import com.bravara.dvblink_common.ManualDevice;
import com.bravara.dvblink_common.ManualDeviceName;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScanActivityTest extends AppTest {
	/**
	 * Takes the screen through create, start and resume. A non-null adapter on the device list is
	 * the sign that the first device list has been loaded.
	 */
	private static ScanActivity launch() throws Exception {
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)).setup().get();
		waitFor(() -> devices(scan).getAdapter() != null);
		return scan;
	}

	private static ListView devices(ScanActivity scan) {
		return (ListView) scan.findViewById(R.id.exp_list);
	}

	/** The titles of the device list's rows, the "add a tuner" row first. */
	private static String titles(ListView list) {
		// Each row is built fresh from the adapter, with no recycled view, so the title is what
		// the adapter would show now.
		StringBuilder s = new StringBuilder();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			s.append(i > 0 ? "|" : "").append(text(a.getView(i, null, list), R.id.title_text));
		return s.toString();
	}

	private static void clickItem(ListView list, int position) {
		// The position is passed as the row id too, with a row view built for that position, so
		// the list's item-click listener runs as for a tap on that row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void aNetworkTunerIsAddedListedAndDeleted() throws Exception {
		startServer();
		ScanActivity scan = launch();
		// A fresh server lists only the built-in tuner, after the add row.
		assertEquals(scan.settings.translate(ResourceKeys.AddNewDevice) + "|USB DVB-T2 tuner", titles(devices(scan)));

		// Row 0 starts the add-tuner form for a result, and the form is then built from that
		// started intent.
		clickItem(devices(scan), 0);
		waitFor(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
		ParamContainerActivity form = follow(scan);
		ListView rows = form.findViewById(R.id.param_list);
		// Form row 1 takes the address typed next, and row 2 confirms. The form's result then goes
		// back to the scan screen.
		tap(rows, 1);
		type("127.0.0.1");
		tap(rows, 2);
		returnResult(form, scan);
		waitFor(() -> devices(scan).getAdapter().getCount() == 3);
		// The new tuner is the third row, titled with its template name followed by the typed
		// address.
		assertEquals(scan.settings.translate(ResourceKeys.AddNewDevice) + "|USB DVB-T2 tuner|Network tuner DVB-T/T2 127.0.0.1", titles(devices(scan)));

		// Deletion needs the action pane's choice and then the confirming dialog's positive
		// button. The count drops back to two only once the server has removed the tuner.
		clickItem(devices(scan), 2);
		chooseAction(ActionPane.ACTION_DELETE_DEVICE);
		button(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> devices(scan).getAdapter().getCount() == 2);
		assertEquals(scan.settings.translate(ResourceKeys.AddNewDevice) + "|USB DVB-T2 tuner", titles(devices(scan)));
	}

	/** Chooses a DVB-T scan of the given provider on the built-in tuner, from its country's list. */
	private static void startScan(ScanActivity scan, String country, String provider) throws Exception {
		// Row 1 is the built-in tuner, whose action pane offers the channel search.
		clickItem(devices(scan), 1);
		chooseAction(ActionPane.ACTION_SEARCH_CHANNELS);
		ListView scanners = (ListView) scan.findViewById(R.id.child_list);
		waitFor(() -> scanners.getAdapter() != null);
		// The first scanner is chosen. Countries and providers are then found by their shown text,
		// not by a fixed position.
		scanners.performItemClick(null, 0, 0);
		ListView countries = (ListView) scan.findViewById(R.id.country_list);
		countries.performItemClick(null, indexOf(countries, country), 0);
		ListView items = (ListView) scan.findViewById(R.id.item_list);
		items.performItemClick(null, indexOf(items, provider), 0);
	}

	private static int indexOf(ListView list, String shown) {
		// Returns the first row whose item text contains the given words, so a partial name is
		// enough. If no row matches, the test fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().contains(shown))
				return i;
		throw new AssertionError(shown + " not listed");
	}

	private static View progress(int id) {
		// During a scan the most recent dialog is the progress dialog, so the ids are looked up
		// there.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void aScanRunsToItsEndAndAppliedAddsItsChannels() throws Exception {
		startServer();
		ScanActivity scan = launch();
		startScan(scan, "Germany", "Valley Mux");
		// The server's scan advances with each status poll, and the screen polls every five seconds.
		waitFor(30, () -> progress(R.id.apply_scan_button).getVisibility() == View.VISIBLE);
		// By the time Apply becomes visible, the finished scan reports two channels.
		assertEquals("2", ((TextView) progress(R.id.channels_num)).getText().toString());
		progress(R.id.apply_scan_button).performClick();
		// Applying finishes the screen with RESULT_OK and an extra saying the scan was applied.
		waitFor(scan::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertTrue(shadowOf(scan).getResultIntent().getBooleanExtra(ScanActivity.SCAN_APPLY_KEY, false));
		// The server's channel list now holds five entries, one of them a channel of the scanned
		// provider.
		assertEquals(5, server.channels.getEntryCount());
		assertTrue(XmlSerializer.toXml(server.channels).contains("Valley Sport"));
	}

	@Test
	public void cancellingAScanLeavesTheChannelsAsTheyWere() throws Exception {
		startServer();
		ScanActivity scan = launch();
		// The channel list is kept as XML, so the state after the abort can be compared with it
		// string for string.
		String before = XmlSerializer.toXml(server.channels);
		startScan(scan, "Germany", "Valley Mux");
		// The wait stops once the first channel is reported, while the scan is still running.
		waitFor(30, () -> progress(R.id.channels_layout).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) progress(R.id.channels_num)).getText().toString());
		progress(R.id.abort_scan_button).performClick();
		// Aborting closes the progress dialog and shows the translated canceled status as a toast.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(scan.settings.translate(ResourceKeys.StatusCanceled), ShadowToast.getTextOfLatestToast());
		assertEquals(before, XmlSerializer.toXml(server.channels));
	}

	@Test
	public void aTunerAnotherClientDeletedIsRefusedWithTheServersStatus() throws Exception {
		startServer();
		// The network tuner is created through the server's own command handler, so it is already
		// listed when the screen first loads.
		ConciseParamMap tuner = new ConciseParamMap();
		tuner.params.put("template", "nettuner-c");
		tuner.params.put("address", "127.0.0.1");
		server.commands.get("create_manual_device").handle(XmlSerializer.toXml(new ManualDevice(tuner)));
		ScanActivity scan = launch();
		assertEquals(3, devices(scan).getAdapter().getCount());
		String id = ((Device) devices(scan).getAdapter().getItem(2)).id;
		// Deleting it on the server after the list has loaded leaves the screen with a stale third
		// row.
		server.commands.get("delete_manual_device").handle(XmlSerializer.toXml(new ManualDeviceName(id)));

		clickItem(devices(scan), 2);
		chooseAction(ActionPane.ACTION_DELETE_DEVICE);
		button(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The refusal shows the message for the invalid-parameter status, and the stale row stays
		// in the list.
		assertEquals(scan.settings.getStatusMessage(StatusCode.STATUS_INVALID_PARAM), ShadowToast.getTextOfLatestToast());
		assertEquals(3, devices(scan).getAdapter().getCount());
	}
}
