/*
 * Runs the screen for buying or restoring the Plus upgrade through a billing provider chosen in
 * onCreate: the Amazon provider when StoreUtils reports an Amazon install, the in-app provider
 * otherwise. onCreate sets up the purchase and restore rows, then initializes the provider with
 * this activity as its OptionCallback and shows progress on success. The provider reports back
 * through setIntValue, setFlag and setEnabled. Each of these posts a Runnable with runOnUiThread,
 * which closes the progress indicator and shows the outcome. billingProvider is the only state
 * that these paths share.
 */
package com.bravara.tvmosaic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PlusUpgradeActivity extends BaseActivity implements OptionCallback{

	/**
	 * Stays null until near the end of onCreate, so the click handlers, onActivityResult and
	 * onDestroy all check it before use.
	 */
	private PluginBase billingProvider = null;

	@Override
	public void onBackPressed() {
		finish();

	}

	/**
	 * Passes err to LiveFileStore.createStoredFile first, then shows the PlusPurchaseOk info
	 * dialog, whose OK button finishes the activity.
	 */
	protected void showPurchaseError(String err) {

		LiveFileStore.createStoredFile(context, err);
		new AlertDialog.Builder(context).setTitle(settings.translate(ResourceKeys.DlgTitleInfo))
		.setMessage(settings.translate(ResourceKeys.PlusPurchaseOk))
		.setPositiveButton(settings.translate(ResourceKeys.DlgButtonOk), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		}).show();
	}

	/**
	 * Codes are tested in this order. Code 0 with non-null data goes to showPurchaseError, and
	 * code 2 shows nothing. Code 3 shows the already-owned message. Any other code, including 0
	 * with null data, shows PlusPurchaseError formatted with code and then error as its arguments,
	 * so code 5 with error 7 passes 5 and 7.
	 */
	@Override
	public void setIntValue(final String data, final int code, final int error) {

		class IntResultRunnable implements Runnable
		{
			String data;
			int code;
			int error;
			
			IntResultRunnable(String data, int code, int error) {
				this.data = data;
				this.code = code;
				this.error = error;
			}
			
			
			public void run() {
                // Progress closes before any branch runs, so even code 2, which shows no dialog,
                // clears it.
                closeProgress();
								
				if(code == 0 && data != null) {
					showPurchaseError(data);
					return;
				}
				
				// code 2: nothing to report
				if(code != 2) {
        			String text = String.format(settings.translate(ResourceKeys.PlusPurchaseError), code, error);
        			
        			if(code == 3) text = settings.translate(ResourceKeys.PlusPurchaseAlreadyOwn);
        			
        			new AlertDialog.Builder(context).setTitle(settings.translate(ResourceKeys.DlgTitleInfo))
        			.setMessage(text)
        			.setPositiveButton(settings.translate(ResourceKeys.DlgButtonOk), new DialogInterface.OnClickListener() {
        				
        				public void onClick(DialogInterface arg0, int arg1) {			
        				}
        			}).show();
                }
			}			
		};
		
		runOnUiThread(new IntResultRunnable(data, code, error));
	}

	/**
	 * A true value hands data to showPurchaseError, the same step as code 0 in setIntValue. A
	 * false value shows the check-failed message in a dialog that only dismisses.
	 */
	@Override
	public void setFlag(final String data, final boolean value) {
		class FlagResultRunnable implements Runnable
		{
			String data;
			boolean value;
			
			FlagResultRunnable(String data, boolean value) {
				this.data = data;
				this.value = value;
			}
			
			public void run() {
                closeProgress();
				
				if(this.value)
					showPurchaseError(this.data);
				else {
					
					new AlertDialog.Builder(context).setTitle(settings.translate(ResourceKeys.DlgTitleInfo))
					.setMessage(settings.translate(ResourceKeys.PlusPurchaseCheckFailed))
					.setPositiveButton(settings.translate(ResourceKeys.DlgButtonOk), new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();					
				}
			}
		}
		
		runOnUiThread(new FlagResultRunnable(data, value));
	}

	/**
	 * The enabled argument is ignored; the method only closes the progress indicator on the UI
	 * thread.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		runOnUiThread( new Runnable() {			
			public void run() {
				closeProgress();
			}
		});
	}

	/**
	 * Results are forwarded only on non-Amazon installs. Those are the installs where onCreate
	 * builds an InAppBillingProvider, so the cast matches the object that was created.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  {
		super.onActivityResult(requestCode, resultCode, data);
		if(!StoreUtils.isInstalledFromAmazon(this))
		{
			if(billingProvider != null) {
				((InAppBillingProvider)billingProvider).handleActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plus_upgrade_activity);
		TextView hbar = (TextView)findViewById(R.id.head_bar);
		hbar.setText(settings.translate(ResourceKeys.SettingsPlusUpgrade));
		//----------------------------------------------------		
		TextView pd = (TextView)findViewById(R.id.plus_description);
		pd.setText(Html.fromHtml(settings.translate(ResourceKeys.PlusUpgradeDescription)));
		//---------------------------------------------------		
		RelativeLayout purchaseLink = (RelativeLayout)findViewById(R.id.plus_purchase_link);
		TextView plt = (TextView)purchaseLink.findViewById(R.id.title_text);
		plt.setText(settings.translate(ResourceKeys.PlusUpgradeLink));
		
		TextView pld = (TextView)purchaseLink.findViewById(R.id.desc_text);
		pld.setText(settings.translate(ResourceKeys.PlusUpgradeLinkDesc));
		
		// Clicks do nothing until the provider exists. This row needs supportsSource for
		// LiveFileStore.appName, or it shows a toast. On success it only shows progress, and the
		// outcome arrives later through the callbacks.
		purchaseLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(billingProvider == null)
					return;
				
				if(!billingProvider.supportsSource(LiveFileStore.appName))
				{
					Toast.makeText(context, settings.translate(ResourceKeys.PlusSubmitRequestError), Toast.LENGTH_LONG).show();
					return;
				}

				showOrHideProgress(true);
			}
		});
		//----------------------------------------------------
		RelativeLayout restoreLink = (RelativeLayout)findViewById(R.id.plus_restore_link);
		TextView rlt = (TextView)restoreLink.findViewById(R.id.title_text);
		rlt.setText(settings.translate(ResourceKeys.PlusRestoreLink));
		
		TextView rld = (TextView)restoreLink.findViewById(R.id.desc_text);
		rld.setText(settings.translate(ResourceKeys.PlusRestoreLinkDesc));
		
		restoreLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(billingProvider == null)
					return;
				
				// The restore row checks supportsTarget where the purchase row checks
				// supportsSource; otherwise both rows behave the same.
				if(!billingProvider.supportsTarget(LiveFileStore.appName))
				{
					Toast.makeText(context, settings.translate(ResourceKeys.PlusSubmitRequestError), Toast.LENGTH_LONG).show();
					return;
				}
								
				showOrHideProgress(true);
			}
		});
		
		//---------------------------------------------------
		billingProvider = StoreUtils.isInstalledFromAmazon(this) ? new AmazonBillingProvider() : new InAppBillingProvider(this);
	//---------------------------------------------------
		if(!billingProvider.initialize(this, this))
			Toast.makeText(context, settings.translate(ResourceKeys.PlusCreatePurchaseManError), Toast.LENGTH_LONG).show();
		else
			showOrHideProgress(true);
	}

	@Override
	public void onDestroy() {		
		if(billingProvider != null)
		{
			billingProvider.isAvailable();
		}
		super.onDestroy();
	}
}
