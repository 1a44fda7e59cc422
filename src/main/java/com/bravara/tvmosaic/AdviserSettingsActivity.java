/*
 * Lets the user pick an adviser profile from a list and then rename or remove it through dialogs.
 * On create, a ProfileLoadTask asks for mapped channels and, when at least one provider comes
 * back, requests the profiles, which fill a name-sorted adapter. A tap on a row stores that
 * profile's name and id in the activity and flips the ViewFlipper to the edit view. The rename and
 * remove dialogs act on that stored id. Each rename or delete reply closes its dialog, flips back
 * to the list and reloads the profiles.
 */
package com.bravara.tvmosaic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bravara.dvblink_common.GetMappedChannelsResponse;
import com.bravara.dvblink_common.GetProfilesResponse;
import com.bravara.dvblink_common.Profile;
import com.bravara.dvblink_common.ProviderWithProfiles;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AdviserSettingsActivity extends BaseActivity {
	private static final String TAG = "AdviserSettingsActivity";
	public static final int RENAME_DIALOG_ID = 1;
	public static final int REMOVE_DIALOG_ID = 2;
	private ViewFlipper flipper;
	private EditText nameEditText;
	private ProfileLoadTask profileLoader;
	private ListView profileListView;
	ArrayList<String> profileNames = new ArrayList<String>();
	/**
	 * Name and id of the profile last tapped in the list, set by showEditor. The remove button,
	 * renameProfile and onPrepareDialog read them, so they hold whichever profile was chosen most
	 * recently.
	 */
	private String profileName;
	private String profileId;

	public AdviserSettingsActivity() {
		confirmExit = false;
	}
	
	/**
	 * Turns AdviserProvider replies into updates of this screen. Each callback works on the
	 * enclosing activity's list view, flipper and dialogs.
	 */
	private class ProfileLoadTask extends AdviserProvider {

		public ProfileLoadTask() {
			// The provider gets this activity, its config and the data filter taken from the
			// settings.
			super(AdviserSettingsActivity.this, AdviserSettingsActivity.this.config,
					AdviserSettingsActivity.this.settings.getDataFilter());
		}

		@Override
		protected void onMappedChannels(GetMappedChannelsResponse response) {
			Log.i(TAG, "processMappedChannels");
			// With no providers the chain stops here, no profile request is made and the list
			// stays as it was.
			if (response.getProviderCount() > 0) {
				requestProfiles();
			}
		}

		@Override
		protected void onProfiles(GetProfilesResponse response) {
			// The old adapter is dropped before the null check, so a null response leaves an empty
			// list instead of stale rows.
			profileNames.clear();
			profileListView.setAdapter(null);
			if (response == null)
				return;
			ProfileListAdapter adapter = new ProfileListAdapter();
			boolean hasProfiles = false;
			// Profiles from every provider go into one adapter. Because the adapter keys by name,
			// two profiles whose names match ignoring case share one row, and the id added later
			// replaces the earlier one.
			Iterator<ProviderWithProfiles> providerIterator = response.getXStream().iterator();
			while (providerIterator.hasNext()) {
				ProviderWithProfiles provider = providerIterator.next();
				Iterator<Profile> profileIterator = provider.getXStream().iterator();
				while (profileIterator.hasNext()) {
					Profile profile = profileIterator.next();
					adapter.addProfile(profile);
					hasProfiles = true;
				}
			}
			// When no provider returns a profile, a toast is shown and the activity finishes.
			if (!hasProfiles) {
				Toast.makeText(AdviserSettingsActivity.this.context, "No profiles found",
						Toast.LENGTH_SHORT).show();
				finish();
			}
			profileListView.setAdapter(adapter);
			profileListView.setItemsCanFocus(true);
		}

		@Override
		protected void onDeleteProfile() {
			// Reply to requestDeleteProfile. It closes the confirmation dialog, slides back from
			// the edit view to the list with the reverse animation, and reloads the list so the
			// removed profile no longer appears.
			dismissDialog(REMOVE_DIALOG_ID);
			animateFlipper(false);
			flipper.showPrevious();
			requestProfiles();
		}

		@Override
		protected void onRenameProfile() {
			// Reply to requestRenameProfile. It closes the rename dialog, returns to the list and
			// reloads it, so the new name shows in its sorted place.
			dismissDialog(RENAME_DIALOG_ID);
			animateFlipper(false);
			flipper.showPrevious();
			requestProfiles();
		}
	}

	public class ProfileListAdapter extends BaseAdapter {
		/**
		 * Maps profile name to profile id, sorted by name ignoring case. For example, "beta",
		 * "Alpha" and "gamma" are listed as Alpha, beta, gamma.
		 */
		private Map<String, String> profileMap = new TreeMap<String, String>(
				new Comparator<String>() {
					@Override
					public int compare(String object1, String object2) {
						return object1.compareToIgnoreCase(object2);
					}
				});
		private ProfileClickHandler clickHandler = new ProfileClickHandler();
		private LayoutInflater inflater;

		ProfileListAdapter() {
			inflater = getLayoutInflater();
		}

		private String getKeyAt(int position) {
			// Copies the sorted key set into an array on every call and indexes it, so a row
			// position maps to the name at that rank. A position at or past getCount throws.
			return (String) profileMap.keySet().toArray()[position];
		}

		private String getValueForKey(String key) {
			return profileMap.get(key);
		}

		public void addProfile(Profile profile) {
			profileMap.put(profile.profileName, profile.profileId);
		}

		@Override
		public int getCount() {
			return profileMap.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the profile id for the row, not the displayed name.
			return getValueForKey(getKeyAt(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (null == v) {
				// A recycled convertView keeps its old tag and listener, so both are set again
				// below on every bind.
				v = inflater.inflate(R.layout.settings_link_layout, parent,
						false);
			}
			String profile = getKeyAt(position);
			TextView title = (TextView) v.findViewById(R.id.title_text);
			title.setText(profile);

			v.setOnClickListener(clickHandler);
			// The position stored in the tag is the only link from a row view back to its profile;
			// the shared click handler reads it.
			v.setTag(position);
			return v;
		}

		private class ProfileClickHandler implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Turns the tagged position back into a name, looks up its id and opens the editor
				// for that profile.
				int position = (Integer) v.getTag();
				String name = getKeyAt(position);
				showEditor(name, getValueForKey(name));
			}
		}
	}

	/**
	 * Saves the chosen profile for the dialogs, then moves the flipper forward using the forward
	 * animations.
	 */
	private void showEditor(String profileName, String profileId) {
		this.profileName = profileName;
		this.profileId = profileId;
		animateFlipper(true);
		flipper.showNext();
	}

	/**
	 * Sends the rename with the selected id and the typed text; onRenameProfile handles the reply.
	 */
	private void renameProfile() {
		// The length of the typed text is already capped by the LengthFilter set when the rename
		// dialog is built.
		showOrHideProgress(true);
		profileLoader.requestRenameProfile(profileId, nameEditText.getText()
				.toString());
	}

	/**
	 * Sets the animations for the next flip: true picks the forward scan animations and false the
	 * reversed ones, which are used when returning to the list.
	 */
	protected void animateFlipper(Boolean isNext) {
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);

		int inAnim = isNext ? R.anim.scan_in : R.anim.scan_in_rev;
		int outAnim = isNext ? R.anim.scan_out : R.anim.scan_out_rev;

		flipper.setInAnimation(AnimationUtils.loadAnimation(context, inAnim));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(context, outAnim));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.adviser_settings_activity);
		TextView header = (TextView) findViewById(R.id.head_bar);
		header.setText(settings.translate(ResourceKeys.SettingsPageTitle));

		RelativeLayout category = (RelativeLayout) findViewById(R.id.adviser_profile_category);
		TextView textView = (TextView) category.findViewById(R.id.category_text);
		textView.setText(settings.translate(ResourceKeys.SettingsAdviserLink));

		textView = (TextView) category.findViewById(R.id.category_desc);
		textView.setText(settings.translate(ResourceKeys.SettingsAdviserLinkDesc));

		View main = findViewById(R.id.adviser_settings_activity);
		profileListView = (ListView) main.findViewById(R.id.adviser_profile_list);

		View link = findViewById(R.id.remove_profile_link);
		textView = (TextView) link.findViewById(R.id.title_text);
		textView.setText(settings.translate(ResourceKeys.SettingsAdviserRemoveLink));

		textView = (TextView) link.findViewById(R.id.desc_text);
		textView.setText(settings.translate(ResourceKeys.SettingsAdviserRemoveLinkDesc));
		// The remove and rename links only open their dialogs; the request itself uses the profile
		// stored by showEditor.
		link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(REMOVE_DIALOG_ID);
			}
		});
		
		link = findViewById(R.id.rename_profile_link);
		textView = (TextView) link.findViewById(R.id.title_text);
		textView.setText(settings.translate(ResourceKeys.SettingsAdviserRenameLink));

		textView = (TextView) link.findViewById(R.id.desc_text);
		textView.setText(settings.translate(ResourceKeys.SettingsAdviserRenameLinkDesc));
		link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(RENAME_DIALOG_ID);
			}
		});

		// The flipper and list view are in place before the load starts, because the loader's
		// callbacks update both.
		flipper = (ViewFlipper) findViewById(R.id.adviser_settings_flipper);

		profileLoader = new ProfileLoadTask();
		profileLoader.requestMappedChannels();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		AlertDialog.Builder dialogBuilder = null;
		View view = null;
		if (id == REMOVE_DIALOG_ID) {
			dialogBuilder = new AlertDialog.Builder(this,
					R.style.NewSettingsProgressDialog);
			view = getLayoutInflater().inflate(
					R.layout.adviser_remove_profile_dialog_layout, null);

			TextView textView = (TextView) view
					.findViewById(R.id.description);
			textView.setText(settings
					.translate(ResourceKeys.SettingsAdviserRemoveDialogConfirm));

			Button button = (Button) view.findViewById(R.id.yes_button);
			button.setText(settings.translate(ResourceKeys.DlgButtonYes));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removal uses the id saved by showEditor; onDeleteProfile closes this dialog
					// when the reply arrives.
					profileLoader.requestDeleteProfile(profileId);
				}
			});

			button = (Button) view.findViewById(R.id.no_button);
			button.setText(settings.translate(ResourceKeys.DlgButtonNo));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes the dialog without any request.
					dismissDialog(id);
				}
			});
		} else if (id == RENAME_DIALOG_ID) {
			dialogBuilder = new AlertDialog.Builder(this,
					R.style.NewSettingsProgressDialog);
			view = getLayoutInflater().inflate(
					R.layout.adviser_rename_profile_dialog_layout, null);

			TextView textView = (TextView) view
					.findViewById(R.id.description);
			textView.setText(settings
					.translate(ResourceKeys.SettingsAdviserRenameDialogDesc));
			// Kept in a field because onPrepareDialog and renameProfile use it; it is null until
			// the rename dialog has been created once.
			nameEditText = (EditText) view.findViewById(R.id.name);

			// The typed name is capped at AdviserProvider.MAX_TITLE_LENGTH characters.
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(AdviserProvider.MAX_TITLE_LENGTH);
			nameEditText.setFilters(filterArray);
			nameEditText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// The keyboard's Done action submits the rename, the same as the save
							// button.
							if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
								AdviserSettingsActivity.this.renameProfile();
								return true;
							}
							return false;
						}
					});

			nameEditText.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// The select key renames on key down only. It returns true for the up event
					// too, so the key never reaches the field's default handling.
					if (KeyHelper.isSelectKey(keyCode)) {
						if (event.getAction() == KeyEvent.ACTION_DOWN)
							AdviserSettingsActivity.this.renameProfile();
						return true;
					}
					return false;
				}
			});

			Button button = (Button) view.findViewById(R.id.save_button);
			button.setText(settings.translate(ResourceKeys.ScanSaveButton));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					renameProfile();
				}
			});

			button = (Button) view.findViewById(R.id.cancel_button);
			button.setText(settings.translate(ResourceKeys.ScanCancelButton));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog(id);
				}
			});
		}
		// Both dialogs can be dismissed with back.
		if (dialogBuilder != null)
			dialogBuilder.setView(view).setCancelable(true);
		else
			return null;
		return dialogBuilder.create();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
            return false;
        }
        if (KeyHelper.isBackKey(keyCode, event)) {
            View view = flipper.getCurrentView();
            int id = view.getId();
            if (id == R.id.adviser_settings_edit_view) {
                animateFlipper(false);
                flipper.showPrevious();
            } else if (id == R.id.adviser_settings_main_view) {
                onBackPressed();
            }
            return true;
        }
        return false;
    }
	
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		// Runs on every showing of the rename dialog. It refills the field with the current
		// profile's name and selects it all, so typing replaces it. nameEditText is set by
		// onCreateDialog, which runs before the first prepare.
		if (RENAME_DIALOG_ID == id) {
			nameEditText.setText(profileName);
			nameEditText.requestFocus();
			nameEditText.selectAll();
		}
	}
}
