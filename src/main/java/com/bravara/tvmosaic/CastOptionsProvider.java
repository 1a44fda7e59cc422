/*
 * Supplies the Cast framework's options: a receiver application id chosen by build flavor, a media
 * notification with toggle-playback and stop-casting actions that opens ExpandedControlsActivity,
 * the same activity as the expanded controller, and an image picker that chooses artwork from the
 * media metadata.
 */
package com.bravara.tvmosaic;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
	@Override
	public CastOptions getCastOptions(Context context) {
		// The live flavor uses its own receiver application id; every other flavor uses the
		// default one.
		String appId = (StoreUtils.isLiveFlavor(context)) ? "CAST_APP_ID_LIVE" : "CAST_APP_ID_DEFAULT";

		// The int array picks actions by their index in the list, so both toggle playback and stop
		// casting appear in the compact notification.
		NotificationOptions notificationOptions = new NotificationOptions.Builder().setActions(Arrays.asList(
				"com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
				"com.google.android.gms.cast.framework.action.STOP_CASTING"), new int[]{0, 1})
				.setTargetActivityClassName(ExpandedControlsActivity.class.getName())
				.build();

		CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
				.setImagePicker(new CastArtworkProvider())
				.setNotificationOptions(notificationOptions)
				.setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
				.build();

		return new CastOptions.Builder()
				.setReceiverApplicationId(appId)
				.setCastMediaOptions(mediaOptions)
				.build();
	}

	@Override
	public List<SessionProvider> getAdditionalSessionProviders(Context context) {
		// No session providers are added beyond Cast's own.
		return null;
	}

	private static class CastArtworkProvider extends ImagePicker {

		@Override
		public WebImage onPickImage(MediaMetadata mediaInfo, int imageHint) {
			// Metadata that is missing or has no images yields no artwork.
			if (mediaInfo == null || !mediaInfo.hasImages()) {
				return null;
			}

			List<WebImage> images = mediaInfo.getImages();

			WebImage image;

			// With a single image, or when the hint is 0, the first image is used. Otherwise the
			// second is used, so metadata with two or more images can give a different picture
			// depending on the hint.
			if (images.size() == 1 || imageHint == 0) {
				image = images.get(0);
			} else {
				image = images.get(1);
			}

			return image;
		}
	}
}
