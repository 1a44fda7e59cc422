/*
 * Lists installed products with their license state, and lets the user start a trial or activate a
 * product with an email, key and name. The flow moves between pages of a ViewFlipper: the product
 * list, an action chooser for the picked product, and the activation form. onCreate wires every
 * page and then posts a load through ProductListContainer, whose onInstalledProducts fills
 * productsById and the list. Picking a row sets selectedProduct, which the trial, form and submit
 * handlers all read. Back on an inner page flips one page back instead of leaving.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bravara.dvblink_common.InstalledProducts;
import com.bravara.dvblink_common.InstalledProducts.LicenseState;
import com.bravara.dvblink_common.InstalledProducts.Product;
import com.bravara.dvblink_common.ActivateProductResponse.ActivationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Class ProductsSettingsActivity.
 */
public class ProductsSettingsActivity extends BaseActivity {

	private ViewFlipper flipper;
	private EditText emailEdit;
	private EditText nameEdit;
	private EditText serialEdit;

	private TextView actionCategoryText;
	private TextView activationCategoryText;

	/**
	 * Maps Product.id to its Product. It is rebuilt on every onInstalledProducts call and read by
	 * the list click handler through each row's "id" value.
	 */
	HashMap<String, Product> productsById;
	private ListView productsList;
	private RelativeLayout trialLink;
	private RelativeLayout registerLink;
	private RelativeLayout activateLink;

	private ProductListContainer categoryContainer;

	/**
	 * Set only by onProductSelected, and only for products that offer an action. It keeps the last
	 * such product until another qualifying row is picked.
	 */
	private Product selectedProduct = null;
	
	private static final String LOG_TAG = "ProdSetActivity";

	/**
	 * Both arrays are indexed by LicenseState.ordinal(), so each must hold one entry per state, in
	 * enum order.
	 */
	String[] categoryNames;
	String[] categoryDescriptions;

	public ProductsSettingsActivity() {
		confirmExit = false;
	}

	/**
	 * Returns the translated message for the first check that fails, or null when all pass. Email
	 * must be 1 to 128 chars, key 1 to 64, and name at most 128, where an empty name is allowed.
	 * For example, email "a@b" with an empty key returns the invalid-key message.
	 */
	private String validateInput(String email, String serialNum, String name) {
		if (email.length() < 1 || email.length() > 128)
			return settings.translate(ResourceKeys.SettingsProductInvalidEmail);

		if (serialNum.length() < 1 || serialNum.length() > 64)
			return settings.translate(ResourceKeys.SettingsProductInvalidKey);

		if (name.length() > 128)
			return settings.translate(ResourceKeys.SettingsProductInvalidName);
		
		return null;
	}

	/**
	 * Products that offer no trial and need no coupon, registration or subscription are ignored,
	 * and selectedProduct stays as it was. Any other product becomes selected and opens the action
	 * page.
	 */
	private void onProductSelected(Product product) {
		boolean registrationRequired = product.requiresCoupon || product.requiresRegistration || product.requiresSubscription;
		
		if(product.trialAvailable || registrationRequired) {
			selectedProduct = product;
			
			showProductActions(product.trialAvailable, registrationRequired);
		}
	}
	
	private void activateProduct(Product product, String email, String serialNum, String name) {
		categoryContainer.activateWithCredentials(product.id, email, serialNum, name);
	}

	/**
	 * Shows only the rows that apply to the product. It reads selectedProduct.name, so the caller
	 * must set selectedProduct before calling it.
	 */
	private void showProductActions(boolean tolo_available, boolean registration_available) {
		final RelativeLayout actionView = (RelativeLayout) flipper.findViewById(R.id.products_action_view);
		
		final RelativeLayout trialLink = (RelativeLayout) actionView.findViewById(R.id.trial_link);
		trialLink.setVisibility(tolo_available ? View.VISIBLE : View.GONE);
		
		final RelativeLayout registerLink = (RelativeLayout) actionView.findViewById(R.id.register_link);
		registerLink.setVisibility(registration_available ? View.VISIBLE : View.GONE);
		
		setFlipAnimation(true);

		actionCategoryText.setText(selectedProduct.name);
		flipper.setDisplayedChild(flipper.indexOfChild(actionView));
	}
	
	/**
	 * Replaces each key with its translation in place and returns the same array.
	 */
	private String[] localizeAll(String[] names)
	{
		for(int i = 0, c = names.length; i < c; ++i)
			names[i] = settings.translate(names[i]);
		
		return names;
	}
	
	private void startTrial(Product product) {
		categoryContainer.activateProduct(product.id);
	}
	
	/**
	 * Builds the row's second line from three parts: the state name, then the description in
	 * parentheses unless its template is empty, then license details when both licenseName and
	 * licenseKey are non-empty.
	 */
	private String buildProductInfo(Product product) {
		int catIndex = product.licenseState.ordinal();
		
		String info = "";
		
		info += categoryNames[catIndex];
		
		String descTemplate = categoryDescriptions[catIndex];
		
		if(descTemplate.length() > 0) {
			info += " (";
			
			// Only TRIAL and SUBSCRIBED templates are formatted with daysLeft; the others are used
			// as is. For a TRIAL product with daysLeft 12, the result is the trial name + " (" +
			// the trial template formatted with 12 + ")".
			boolean showDays = product.licenseState.equals(LicenseState.TRIAL);
			Boolean showDaysLeft = showDays || product.licenseState.equals(LicenseState.SUBSCRIBED);
			String desc = showDaysLeft ? String.format(Locale.getDefault(), descTemplate, product.daysLeft) : descTemplate;
			
			info += desc;
			
			info += ")";
		}
		
		if(!product.licenseName.isEmpty() && !product.licenseKey.isEmpty()) {
			String machineId = "";
			
			// When machineId is empty, the machine part stays an empty string, so the license
			// template still gets three arguments.
			if(!product.machineId.isEmpty())
				machineId = " " + String.format(Locale.getDefault(), settings.translate(ResourceKeys.SettingsProductLicenseInfoMachine), product.machineId);
			
			info += " " + String.format(Locale.getDefault(), settings.translate(ResourceKeys.SettingsProductLicenseInfo), product.licenseName, product.licenseKey, machineId);
		}
		
		return info;
	}
	
	/**
	 * Submits the activation form; both the activate row and the IME send action on the key field
	 * call it. It validates the three fields, then either shows the first error as a toast or
	 * activates selectedProduct with them.
	 */
	private void initViews() {
		final String email = emailEdit.getText().toString();
		final String serialNum = serialEdit.getText().toString();
		final String name = nameEdit.getText().toString();

		String err = validateInput(email, serialNum, name);
		
		if(err != null)
			Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
		else
			activateProduct(selectedProduct, email, serialNum, name);
	}

	private void showActivationForm() {
		final RelativeLayout paramsView = (RelativeLayout) flipper.findViewById(R.id.product_activation_params_view);
		
		setFlipAnimation(true);

		activationCategoryText.setText(selectedProduct.name);
		flipper.setDisplayedChild(flipper.indexOfChild(paramsView));
	}
	
	/**
	 * Each array holds twelve entries, and some keys repeat. The wrong-fingerprint key sits at
	 * positions 1, 9 and 11, so several states share one label.
	 */
	private void loadCategoryNames() {
		//NOTE: keep the order in line with InstalledProducts.LicenseState
		
		categoryNames = localizeAll(new String[] {
			ResourceKeys.SettingsProductStatusFree,
			ResourceKeys.SettingsProductStatusWrongFingerprint,
			ResourceKeys.SettingsProductStatusTrial,
			ResourceKeys.SettingsProductStatusRegistered,
			ResourceKeys.SettingsProductStatusExpired,
			ResourceKeys.SettingsProductStatusNoLicenseFile,
			ResourceKeys.SettingsProductStatusNoSubscription,
			ResourceKeys.SettingsProductStatusSubscribed,
			ResourceKeys.SettingsProductStatusSubscriptionExpired,
			ResourceKeys.SettingsProductStatusWrongFingerprint,
			ResourceKeys.SettingsProductStatusCouponRequired,
			ResourceKeys.SettingsProductStatusWrongFingerprint
		});
		
		categoryDescriptions = localizeAll(new String[] {
				ResourceKeys.SettingsProductDescFreeMsg,
				ResourceKeys.SettingsProductDescWrongFingerprintMsg,
				ResourceKeys.SettingsProductDescTrialMsgM,
				ResourceKeys.SettingsProductDescRegistrationMsgM,
				ResourceKeys.SettingsProductDescExpiredMsg,
				ResourceKeys.SettingsProductDescNoLicenseFileMsg,
				ResourceKeys.SettingsProductDescNoSubscriptionMsg,
				ResourceKeys.SettingsProductDescSubscribedMsg,
				ResourceKeys.SettingsProductDescSubscriptionExpiredMsg,
				ResourceKeys.SettingsProductDescWrongFingerprintMsg,
				ResourceKeys.SettingsProductDescRegistrationMsgM,
				ResourceKeys.SettingsProductDescWrongFingerprintMsg
		});
	}
	
	/**
	 * Clears both animations, then loads the forward pair (scan_in/scan_out) when moving deeper or
	 * the reverse _rev pair when going back.
	 */
	protected void setFlipAnimation(Boolean isForward) {
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);
        flipper.setInAnimation(AnimationUtils.loadAnimation(context, isForward ? R.anim.scan_in : R.anim.scan_in_rev));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(context, isForward ? R.anim.scan_out : R.anim.scan_out_rev));
	}
	
	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.products_settings_activity);

		TextView hbar = (TextView) findViewById(R.id.head_bar);
		hbar.setText(settings.translate(ResourceKeys.SettingsPageTitle));

		// ---------------------------------------------------
		flipper = (ViewFlipper) findViewById(R.id.products_settings_flipper);

		// ---------------------------------------------------
		// PRODUCT LIST
		// ---------------------------------------------------
		RelativeLayout plCat = (RelativeLayout) flipper.findViewById(R.id.products_category);
		
		TextView text = (TextView) plCat.findViewById(R.id.category_text);
		text.setText(settings.translate(ResourceKeys.SettingsProductProducts));

		text = (TextView) plCat.findViewById(R.id.category_desc);
		text.setText(settings.translate(ResourceKeys.SettingsProductProductsDesc));

		// ---------------------------------------------------
		// PRODUCT ACTION CHOOSER
		// ---------------------------------------------------
		RelativeLayout pacCat = (RelativeLayout) flipper.findViewById(R.id.products_action_category);

		// Left empty here and kept as actionCategoryText; showProductActions later writes the
		// product name into it.
		text = (TextView) pacCat.findViewById(R.id.category_text);
		text.setText("");
		actionCategoryText = text;

		text = (TextView) pacCat.findViewById(R.id.category_desc);
		text.setText(settings.translate(ResourceKeys.SettingsProductActivateDesc));
		
		// ---------------------------------------------------
		// PRODUCT TRIAL ACTIVATOR
		// ---------------------------------------------------
		trialLink = (RelativeLayout) flipper.findViewById(R.id.trial_link);		
		// trialLink and registerLink are looked up through the flipper. They are the same rows
		// that showProductActions shows or hides on the action page.
		text = (TextView) trialLink.findViewById(R.id.title_text);
		text.setText(settings.translate(ResourceKeys.SettingsProductActivateTrial));
		text = (TextView) trialLink.findViewById(R.id.desc_text);
		text.setText(settings.translate(ResourceKeys.SettingsProductActivateTrialDesc));
		trialLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts a trial for whatever product selectedProduct holds at the time of the
				// click.
				startTrial(selectedProduct);
			}
		});
		
		// ---------------------------------------------------
		// PRODUCT REGISTRATION FORM
		// ---------------------------------------------------
		
		registerLink = (RelativeLayout) flipper.findViewById(R.id.register_link);		
		text = (TextView) registerLink.findViewById(R.id.title_text);
		text.setText(settings.translate(ResourceKeys.SettingsProductActivateProduct));
		text = (TextView) registerLink.findViewById(R.id.desc_text);
		text.setText(settings.translate(ResourceKeys.SettingsProductActivateProductDesc));
		registerLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showActivationForm();
			}
		});
		
		// ---------------------------------------------------
		RelativeLayout pacprCat = (RelativeLayout) flipper.findViewById(R.id.product_activation_params_category);

		// Left empty and kept as activationCategoryText; showActivationForm fills it with the
		// product name.
		text = (TextView) pacprCat.findViewById(R.id.category_text);
		text.setText("");
		activationCategoryText = text;

		text = (TextView) pacprCat.findViewById(R.id.category_desc);
		text.setText(settings.translate(ResourceKeys.SettingsProductActivateProductDesc));
		
		// ---------------------------------------------------
		emailEdit = (EditText) flipper.findViewById(R.id.email);
		emailEdit.setHint(settings.translate(ResourceKeys.SettingsProductEmail));

		// ---------------------------------------------------
		nameEdit = (EditText) flipper.findViewById(R.id.name);
		nameEdit.setHint(settings.translate(ResourceKeys.SettingsProductUsername));

		// ---------------------------------------------------
		serialEdit = (EditText) flipper.findViewById(R.id.serial);
		serialEdit.setHint(settings.translate(ResourceKeys.SettingsProductKey));
		// The send action submits the form; returning false for any other action leaves it to
		// default handling.
		serialEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					initViews();
					return true;
				}
				return false;
			}
		});

		// ---------------------------------------------------
		activateLink = (RelativeLayout) flipper.findViewById(R.id.activate_link);
		text = (TextView) activateLink.findViewById(R.id.title_text);
		text.setText(settings.translate(ResourceKeys.SettingsProductActivateProduct));

		text = (TextView) activateLink.findViewById(R.id.desc_text);
		text.setText(settings.translate(ResourceKeys.SettingsProductActivateProductDesc));

		activateLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initViews();
			}
		});

		// ---------------------------------------------------
		productsList = (ListView) flipper.findViewById(R.id.products_list);
		// Each adapter item is a row map built in onInstalledProducts, and its "id" value looks up
		// the Product in productsById.
		productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListAdapter adapter = (ListAdapter) parent.getAdapter();

				final HashMap<String, String> value = (HashMap<String, String>) adapter.getItem(position);

				String prodId = value.get("id");
				onProductSelected(productsById.get(prodId));
			}
		});

		// Must run before products load, because onInstalledProducts calls buildProductInfo, which
		// indexes these arrays.
		loadCategoryNames();
		
		categoryContainer = new ProductListContainer();

		// Posting to the decor view puts the load on the UI thread's queue, so it runs after
		// onCreate has returned.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				categoryContainer.loadInstalledProducts();
			}
		});
	}

	public class ProductListAdapter extends SimpleAdapter {

		public ProductListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Rows with a "danger" key get the danger background, and onInstalledProducts adds that
		 * key for every non-FREE product. All other rows get the normal background. Because the
		 * background is set either way, a recycled view never keeps an old one.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, String> val = (HashMap<String, String>) getItem(position);

			View base = super.getView(position, convertView, parent);
			
			boolean showWarning = val.get("danger") != null;

			final Resources res = getResources();

			base.setBackground(res.getDrawable(showWarning ? R.drawable.danger_item : R.drawable.settings_item));

			return base;
		}
	}
	
	/**
	 * Connects ProductActivationProvider callbacks to this activity. Activation and trial results
	 * are only written to the log.
	 */
	private class ProductListContainer extends ProductActivationProvider {

		public ProductListContainer() {
			super(ProductsSettingsActivity.this, config, settings.getDataFilter());
		}

		@Override
		protected void onActivated(ActivationResult result) {
			Log.i(LOG_TAG, "CategoryContainer: " + result.name());
		}

		@Override
		protected void onTrialActivated(ActivationResult result) {
			Log.i(LOG_TAG, "Tolo: " + result.name());
		}

		/**
		 * Rebuilds the id map and the row list from scratch, so each call replaces any earlier
		 * list.
		 */
		@Override
		protected void onInstalledProducts(InstalledProducts products) {
			productsById = new HashMap<String, Product>();
			
			final List<HashMap<String, String>> prodList = new ArrayList<HashMap<String, String>>();

			for (Product p : products) {
				productsById.put(p.id, p);
				
				HashMap<String, String> curProd = new HashMap<String, String>();

				// Row keys: "id" for lookup, "nameEditText" and "info" shown in text1 and text2,
				// and "state" used by the sort.
				curProd.put("id", p.id);
				curProd.put("nameEditText", p.name);
				curProd.put("info", buildProductInfo(p));
				curProd.put("state", p.licenseState.toString());
				
				if(!p.licenseState.equals(LicenseState.FREE))
					curProd.put("danger", "true");
				
				prodList.add(curProd);
			}

			// If the first entry is FREE, it sorts first. Otherwise, if the second entry is FREE,
			// that one sorts first. Otherwise rows compare by name ignoring case, so non-free rows
			// "beta" and "Alpha" end up as Alpha, beta.
			Collections.sort(prodList, new Comparator() {
				int compareMaps(HashMap<String, String> entry1,HashMap<String, String> entry2) {
					String freeState = LicenseState.FREE.toString();
					
					if (entry1.get("state").equalsIgnoreCase(freeState) ) return -1;
					if (entry2.get("state").equalsIgnoreCase(freeState) ) return 1;

					return entry1.get("nameEditText").compareToIgnoreCase( entry2.get("nameEditText") ); 
				}
				public int compare(Object e1, Object e2) {
					HashMap<String, String> m1 = (HashMap<String, String>)e1;
					HashMap<String, String> m2 = (HashMap<String, String>)e2;
					
					return compareMaps(m1, m2);
				}
			});

			SimpleAdapter adapter = new ProductListAdapter(ProductsSettingsActivity.this, prodList,
					R.layout.scan_list_item_2,
					new String[] { "nameEditText", "info" }, new int[] {
							R.id.text1, R.id.text2 });

			productsList.setAdapter(adapter);
			// Lets row children take focus and moves focus onto the list, so key navigation starts
			// there.
			productsList.setItemsCanFocus(true);
			productsList.requestFocus();
		}
	}
	
	/**
	 * Consumes every event that is not a key-down. Back on the action or form page flips to the
	 * previous child with the reverse animation; back on any other page calls onBackPressed, and
	 * both paths consume the key. All other keys, including right Alt, return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN)
			return true;

		// filter out the right Alt key
		if (keyCode == KeyEvent.KEYCODE_ALT_RIGHT)
			return false;

		if (KeyHelper.isBackKey(keyCode, event)) {
			int viewId = flipper.getCurrentView().getId();
			
			if (viewId != R.id.products_action_view && viewId != R.id.product_activation_params_view)
				onBackPressed();
			else { // go back to the previous page
				setFlipAnimation(false);
				flipper.showPrevious();
			}

			return true;
		}
		
		return false;
	}
}
