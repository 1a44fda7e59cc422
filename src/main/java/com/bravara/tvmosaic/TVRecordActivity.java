/*
 * Shows the details of one recorded TV program and lets the user play, cast, remove, stop or send
 * it to another target. onCreate reads the recording id from the launching intent, blanks the
 * views and posts a request for that object. Replies from the data layer come in through onStatus
 * and onData and are handed to the RecordingCallback, whose overrides redraw the screen, show the
 * resume prompt or the target list, or close the activity. The recording field is the shared state
 * that every view and action reads, while resultCode and channelUpdates collect what
 * finishWithResult reports back to the caller. Cast sessions are tracked by a listener registered
 * in onResume and removed in onPause, and playRecording uses that session when one exists and a
 * local player activity otherwise.
 */
package com.bravara.tvmosaic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.Item;
import com.bravara.dvblink_common.BrowseResult;
import com.bravara.dvblink_common.RecordedTv;
import com.bravara.dvblink_common.ResumeInfo;
import com.bravara.dvblink_common.GetTargetsResponse;
import com.bravara.dvblink_common.XmlSerializer;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.ChannelIdList;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import java.util.Locale;

public class TVRecordActivity extends BaseActivity implements View.OnFocusChangeListener, ActionOptionsPane.OptionSelectionListener, Refreshable
{
	private static final String TAG = "TVRecordActivity";
	/**
	 * Request code under which playRecording starts the local player activity.
	 */
	static final int REQUEST_CODE_PLAY = 110;
	/**
	 * Stays null until a RecordedTv with the requested id arrives; refreshViews blanks the screen
	 * while it is null.
	 */
	private RecordedTv recording = null;
	/**
	 * Server object id taken from the "recording_id" extra. It selects the matching item in browse
	 * replies and is the target of the reload, remove and stop requests.
	 */
	private String recordingId = null;
	/**
	 * Set by refreshViews from whether the recording has an image URL. showDescription reads it to
	 * choose between wrapping the text around the poster and hiding the poster.
	 */
	boolean hasThumbnail = false;

	/**
	 * A new pane is built each time targets arrive; onOptionSelected hides the current one.
	 */
	private ActionOptionsPane optionsPane;

	private RecordingCallback recordingController;
	
	/**
	 * Seven translated labels filled in onCreate, in the order that formatSize checks for.
	 */
	String [] sizeUnits; 

	/**
	 * Channel ids of recordings stopped from this screen. When it is non-empty, finishWithResult
	 * returns it as XML under "need_channel_update".
	 */
	private ChannelIdList channelUpdates = new ChannelIdList();
	
	/**
	 * Stays 0 until a stop or remove reply arrives, then becomes 1. finishWithResult passes it to
	 * setResult.
	 */
	int resultCode = 0;

    /**
     * Stays null on tablet layouts, when cast is reported unavailable, or when getSharedInstance
     * throws. Every cast step checks it, so all cast code is then skipped.
     */
    private CastContext castContext = null;
    /**
     * When non-null, playRecording and showResumeDialog send playback to the cast device instead
     * of the local player.
     */
    private CastSession castSession = null;
    private final SessionManagerListener<CastSession> castSessionListener = new CastSessionListener();

    /**
     * Keeps castSession in step with the cast session manager: started and resumed sessions are
     * stored, and ended ones are cleared.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionStarting(CastSession session) {
        }
        @Override
        public void onSessionStarted(CastSession session, String s) {
        	castSession = session;
        }
        @Override
        public void onSessionStartFailed(CastSession session, int i) {
        }
        @Override
        public void onSessionEnding(CastSession session) {
        }
        @Override
        public void onSessionEnded(CastSession session, int i) {
        	// Clears the field only when the ended session is the stored one, so an end event for
        	// another session leaves the current session in place.
        	if (session == castSession)
        		castSession = null;
        }
        @Override
        public void onSessionResuming(CastSession session, String s) {
        }
        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
        	castSession = session;
        }
        @Override
        public void onSessionResumeFailed(CastSession session, int i) {
        }
        @Override
        public void onSessionSuspended(CastSession session, int i) {
        }
    }

	/**
	 * Each override handles one kind of reply from the data layer and routes it to the matching
	 * method of this activity.
	 */
	private class RecordingCallback extends RecordsProvider
	{
		public RecordingCallback()
		{
			super(TVRecordActivity.this);
		}

		@Override
		protected void onObject(BrowseResult result) 
		{
			// Scans every returned item for the requested id. An item with that id that is not a
			// RecordedTv is skipped, and if nothing matches, the screen stays as it was.
			for(Item obj : result.items.getXStream())
				if(obj.objectId.equals(recordingId))
				{
					if(obj instanceof RecordedTv)
					{
						setRecording((RecordedTv)obj);
						break;
					}
				}
		}

		@Override
		protected void onResumeInfo(ResumeInfo info) 
		{
			showResumeDialog(info);			
		}
		
		@Override
		protected void onResumePositionSaved() 
		{			
		}

		@Override
		protected void onTargets(GetTargetsResponse targets) 
		{
			showSelectionDialog(targets);			
		}
	
		@Override
		protected void onSendTo() 
		{
			showSendToSubmitted();		
		}

		@Override
		protected void onStopRecording()
		{
			// Marks the caller's data as changed and reloads the recording so the buttons follow
			// its new state instead of closing the screen.
			resultCode = 1;
			reloadRecording();
		}
		
		@Override
		protected void onRemove()
		{
			// The recording no longer exists, so the screen closes at once with result 1.
			resultCode = 1;
			finishWithResult();
		}
	}	

	private void reloadRecording()
	{
		// The reply comes back through onObject, which calls setRecording and redraws every view.
		recordingController.requestObject(recordingId);
	}
	
	/**
	 * Uses the launching intent itself as the result data, so the caller gets back its original
	 * extras plus "need_channel_update". When no channel was stopped, only the code is returned.
	 */
	private void finishWithResult()
	{
		if(channelUpdates.getChannelIdCount() > 0)
		{
			Intent intent = getIntent();
			intent.putExtra("need_channel_update", XmlSerializer.toXml(channelUpdates));
			setResult(resultCode, intent);
		}
		else
			setResult(resultCode);

		finish();		
	}
	
	/**
	 * Turns a byte count into text using 1024-sized steps, one decimal place and the default
	 * locale.
	 */
	public static String formatSize(long v, String []units) 
	{
        // The units array must hold seven entries: the byte unit at index 0 and the K, M, G, T, P
        // and E prefixes at indices 1 to 6. A long tops out at exabytes (i = 6), so seven entries
        // cover every non-negative value.
        if(units.length != 7)
        	throw new RuntimeException("param error");
		
	    // Values under 1024 are printed as whole numbers with the plain byte unit, for example
	    // "512 " followed by units[0]. Only larger values go through the scaled one-decimal format
	    // below.
	    if (v < 1024)
	        return v + " " + units[0];
	    // Index of the highest 1024-power not above v: bit length minus one, divided by 10. For
	    // 5,000,000 the highest set bit is 22, so i = 2 and the result is 5,000,000 / 2^20 = "4.8
	    // MB" with units[2] as the prefix.
	    int i = (63-Long.numberOfLeadingZeros(v))/10;
	    // The format puts the letter B after the prefix, so units[1] to units[6] act as prefixes
	    // only. For example, 1536 gives i = 1 and 1536 / 1024 = 1.5, printed as "1.5 " + units[1]
	    // + "B", with a comma as the decimal mark in some locales.
	    return String.format(Locale.getDefault(), "%.1f %sB", (double)v/(1L << (i*10)), i < 1 ? "" : units[i]);
	}
	
	/**
	 * Called from onObject when the matching recording arrives; stores it, then redraws all views.
	 */
	private void setRecording(RecordedTv recorded)
	{
		recording = recorded;
			
		refreshViews();
	}

    
    /**
     * defaultOffset is in seconds, since castRecording multiplies it by 1000 for the cast client.
     * Nothing happens while the recording has not arrived yet.
     */
    private void playRecording(int defaultOffset)
    {
        if (recording != null)
        {
            if (castSession != null)
            {
                castRecording(defaultOffset);
            }
            else
            {
                Intent intent = new Intent();
				// The transcoding player is used only when the server configuration supports
				// transcoding and the user setting "transcoding_enabled" (false by default) is on.
				// In every other case the VLC player is used.
				boolean doTranscode = config.transcodingSupported && appState.getValue("transcoding_enabled", false);
                intent.setClass(TVRecordActivity.this, doTranscode ? PlayTranscodedRecordingActivity.class:VLCPlayRecordingActivity.class);
                intent.putExtra("recording", XmlSerializer.toXml(recording));
                intent.putExtra("resume_position", defaultOffset);
                // When the player activity returns with data, onActivityResult stores the resume
                // position it reports.
                startActivityForResult(intent, REQUEST_CODE_PLAY);
            }
        }
    }
    
	/**
	 * Fills the header area: title, HD, premiere or repeat icon, genre dot, and three text lines.
	 */
	protected void showProgramInfo()
	{		
		TextView programView = (TextView) findViewById(R.id.program_name);
		// The title is set before the null check, so a missing recording still shows the "no
		// program info" text.
		programView.setText(recording != null && recording.videoInfo.name != null ? 
			recording.videoInfo.name : settings.translate(ResourceKeys.NoProgInfoAvailable));

		if (recording == null)
			return;

		ImageView hdIcon = (ImageView) findViewById(R.id.hd_icon);
		hdIcon.setVisibility(recording.videoInfo.hdtv ? View.VISIBLE : View.INVISIBLE);

		ImageView premiereRepeatIcon = (ImageView) findViewById(R.id.premiere_repeat_icon);
		
		// When a program is flagged both repeat and premiere, the repeat icon wins.
		if (recording.videoInfo.repeat || recording.videoInfo.premiere)
		{
			premiereRepeatIcon.setImageResource(recording.videoInfo.repeat ? R.drawable.tvm_icon_repeat : R.drawable.tvm_icon_premiere);
			premiereRepeatIcon.setVisibility(View.VISIBLE);
		}
		else
			premiereRepeatIcon.setVisibility(View.INVISIBLE);

		View genre = this.findViewById(R.id.genre_dot);
		if (AppPaths.hasGenre(recording.videoInfo))
		{
			genre.setVisibility(View.VISIBLE);
			GradientDrawable shape = (GradientDrawable) genre.getBackground();
			// The dot's background is a GradientDrawable recoloured to the genre colour. This
			// changes the drawable set in the layout rather than replacing it.
			shape.setColor(ContextCompat.getColor(context, AppPaths.getGenreColor(recording.videoInfo)));
		}
		else
			genre.setVisibility(View.INVISIBLE);

		String subtitle = (recording.videoInfo.subname != null) ? recording.videoInfo.subname : "";

		String seasonEpisodeStr = "";
		if(recording.videoInfo.seasonNum != 0)
		{ 
			seasonEpisodeStr += String.format("%s %d", settings.translate(ResourceKeys.Season), recording.videoInfo.seasonNum);
		}
		if(recording.videoInfo.episodeNum != 0)
		{
			if(recording.videoInfo.seasonNum != 0)
				seasonEpisodeStr += ", ";
			seasonEpisodeStr += String.format("%s %d", settings.translate(ResourceKeys.Episode), recording.videoInfo.episodeNum); 
		}
		String seEpStr = "";
		if(!seasonEpisodeStr.isEmpty())
		{
			seEpStr += seasonEpisodeStr;
			if(subtitle.isEmpty())
				subtitle += seEpStr;
			else
				subtitle += "  |  " + seEpStr;
		}
				
		TextView subtitleView = (TextView) findViewById(R.id.program_desc_line_1);
		subtitleView.setText(subtitle);
		

		String line2 = "";		

		String channelName = recording.channelName;
		// A start time that falls on the current day shows the translated "Today"; any other day
		// shows a formatted date.
		String date = DateTimeUtils.isToday(recording.videoInfo.startTime) ? settings.translate(ResourceKeys.Today) : DateTimeUtils.formatDate(context, recording.videoInfo.startTime);
		String time1 = DateTimeUtils.formatTime(context, recording.videoInfo.startTime);
		// The end time is the start plus the duration.
		String time2 = DateTimeUtils.formatTime(context, recording.videoInfo.startTime + (recording.videoInfo.duration));
		// The duration is divided by 60 and truncated to whole minutes, so 5430 becomes 90.
		String durationStr = String.format(Locale.getDefault(), "%s %d %s", settings.translate(ResourceKeys.Duration),
						   (int)((double)recording.videoInfo.duration/60.0), settings.translate(ResourceKeys.Minute));
		line2 = String.format("%s  |  %s  |  %s - %s  |  %s", channelName, date, time1, time2, durationStr);		
		// The file size is added only when the server reports a positive size.
		if(recording.size > 0)
			line2 += " | " + settings.translate(ResourceKeys.FileSize) + " " + formatSize(recording.size, sizeUnits);

		TextView line2View = (TextView) findViewById(R.id.program_desc_line_2);
		line2View.setText(line2);

		// replace "/" separator with ", "
		final String genres = (recording.videoInfo.categories != null && !recording.videoInfo.categories.equals(""))
						? recording.videoInfo.categories.replace("/", ", ") : "";
		                
		TextView line3View = (TextView) findViewById(R.id.program_desc_line_3);
		line3View.setText(genres);
	}

	/**
	 * Builds two HTML parts: eventInfo holds the short description and shortEventInfo holds the
	 * labelled credit lines. It then shows them either in plain form or wrapped around the poster
	 * when hasThumbnail is set.
	 */
	protected void showDescription()
	{
		final TextView text = (TextView) findViewById(R.id.description_text);
		final String description;

		// first, build description
		StringBuilder builder = new StringBuilder();

		if (recording.videoInfo.shortDesc == null || recording.videoInfo.shortDesc.equals(""))
		{
			// no description: do nothing
		}
		else
		{
			builder.append(recording.videoInfo.shortDesc);
		}

		description = builder.toString();

		// second, add details
		StringBuilder details = new StringBuilder();
		// The leading newline makes each field below start after a blank line. For example, actors
		// "A" and guests "G" give "\n\n<i>…:</i> A\n\n<i>…:</i> G\n", because
		// appendDescriptionField also adds a "\n" before each field when the text is not empty.
		details.append("\n");

		if (recording.videoInfo.actors != null && !recording.videoInfo.actors.isEmpty())
		{
			String s = appendDescriptionField(details.toString(), ResourceKeys.ActorsHeader, recording.videoInfo.actors) + '\n';
			details = new StringBuilder(s);
		}

		if (recording.videoInfo.guests != null && !recording.videoInfo.guests.isEmpty())
		{
			String s = appendDescriptionField(details.toString(), ResourceKeys.GuestsHeader, recording.videoInfo.guests) + '\n';
			details = new StringBuilder(s);
		}

		if (recording.videoInfo.directors != null && !recording.videoInfo.directors.isEmpty())
		{
			String s = appendDescriptionField(details.toString(), ResourceKeys.DirectorsHeader, recording.videoInfo.directors) + '\n';
			details = new StringBuilder(s);
		}

		if (recording.videoInfo.producers != null && !recording.videoInfo.producers.isEmpty())
		{
			String s = appendDescriptionField(details.toString(), ResourceKeys.ProducersHeader, recording.videoInfo.producers) + '\n';
			details = new StringBuilder(s);
		}

		if (recording.videoInfo.writers != null && !recording.videoInfo.writers.isEmpty())
		{
			String s = appendDescriptionField(details.toString(), ResourceKeys.WritersHeader, recording.videoInfo.writers) + '\n';
			details = new StringBuilder(s);
		}

		// Only the year line gets no trailing newline, because it is always last.
		if ((recording.videoInfo.year > 0))
		{
			String year = String.format(Locale.getDefault(), "%d", recording.videoInfo.year);
			String s = appendDescriptionField(details.toString(), ResourceKeys.YearHeader, year);
			details = new StringBuilder(s);
		}

		// Html.fromHtml treats raw newlines as spaces, so they become <br /> tags to keep the line
		// breaks.
		final String eventInfo = description.toString().replace("\n", "<br />");
		final String shortEventInfo = details.toString().replace("\n", "<br />");

		final ImageView poster = (ImageView) findViewById(R.id.description_image);
		if (hasThumbnail)
		{
			// show image
			poster.setVisibility(View.VISIBLE);

			// first we need to know image size: get display size
			Display display = getWindowManager().getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);

			// measure how much space ImageView needs
			poster.measure(point.x, point.y);

			// if measured size is zero, it is useless: go to normal description
			if (poster.getMeasuredWidth() == 0 || poster.getMeasuredHeight() == 0)
			{
				builder = new StringBuilder();
				builder.append(eventInfo);
				builder.append(shortEventInfo);
				text.setText(Html.fromHtml(builder.toString()));
				return;
			}

			// increase size to include margins
			float poster_margins = getResources().getDimension(R.dimen.program_activity_thumb_margin);
			// The text is pushed right by the poster width plus its margin. maxLines counts how
			// many text lines fit beside the poster: for example, a height of 300 plus a margin of
			// 20 with a font spacing of 40 gives 8.
			final int marginLeft = (int)(poster.getMeasuredWidth()  + poster_margins);
			final int maxLines  = (int)((poster.getMeasuredHeight() + poster_margins) / text.getPaint().getFontSpacing());
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)text.getLayoutParams();
			lp.setMargins(marginLeft, 0, 0, 0);
			// The text is first laid out in the narrowed width beside the poster, so the listener
			// below sees the line count and line ends the wrapped text will have.
			text.setText(Html.fromHtml(eventInfo + shortEventInfo));

			// attach layout listener which will indent all spaces after reserved
			text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout()
				{
					TextView text = (TextView)findViewById(R.id.description_text);
					// Reads the layout made with the left margin, then drops the margin; the
					// IndentSpan objects below, built with the line count and indent width, then
					// set the spacing instead of the view margin.
					int lineCount = text.getLayout().getLineCount();
					lp.setMargins(0, 0, 0, 0);

					SpannableString message = new SpannableString(Html.fromHtml(eventInfo + shortEventInfo));

					// Every line fits beside the poster, so one span covers the whole message.
					if (lineCount <= maxLines)
					{
						// everything fits: indent whole message
						message.setSpan(new IndentSpan(maxLines, marginLeft), 0, message.length(), 0);
						text.setText(message);
					}
					else
					{
						// getLineEnd(maxLines - 1) is the character offset where the last line
						// beside the poster ends. The part before it gets the indent, then a line
						// separator is added, and the rest gets a zero indent so it can use the
						// full width.
						int lineStartOffset = text.getLayout().getLineEnd(maxLines - 1);
						Spannable headerSpan = new SpannableStringBuilder(message, 0, lineStartOffset);
						headerSpan.setSpan(new IndentSpan(maxLines, marginLeft), 0, headerSpan.length(), 0);
						Spannable newLineSpan = new SpannableStringBuilder(System.getProperty("line.separator"));
						Spannable bodySpan = new SpannableStringBuilder(message, lineStartOffset, message.length());
						bodySpan.setSpan(new IndentSpan(0,0), 0, bodySpan.length(), 0);
						text.setText(TextUtils.concat(headerSpan, newLineSpan, bodySpan));
						RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams)text.getLayoutParams();
						// Clears the RIGHT_OF rule in place in the layout params' rules array, so
						// the text is no longer placed to the right of another view.
						int[] rules = par.getRules();
						rules[RelativeLayout.RIGHT_OF] = 0;
					}

					// The listener removes itself, because setText starts another layout pass and
					// would otherwise run the splitting again. API 16 renamed the removal method,
					// and the old name is deprecated, which is why the warning is suppressed.
					if (Build.VERSION.SDK_INT >= 16)
						text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					else
						text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
		else
		{
			// no image at all, hide it
			poster.setVisibility(View.GONE);
			builder = new StringBuilder();
			builder.append(eventInfo);
			builder.append(shortEventInfo);
			text.setText(Html.fromHtml(builder.toString()));
		}
	}

	protected void showSendToSubmitted()
	{
		Toast.makeText(this, settings.translate(ResourceKeys.SendToBkgSubmitted), Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns description unchanged when content is null or empty. Otherwise it adds "<i>H:</i>
	 * text", where H is the translated header and every "/" in the content becomes ", ", with a
	 * "\n" before it when description is not empty. For example, ("", header, "A/B") gives
	 * "<i>H:</i> A, B".
	 */
	protected String appendDescriptionField(final String description, final String header, final String content)
	{
		if (content != null && !content.equals(""))
		{
			// replace "/" separators with ", "
			final String formatted = content.replace("/", ", ");
			final String header_and_text = "<i>%s:</i> %s";

			if (description.equals(""))
			{
				return String.format(header_and_text, settings.translate(header), formatted);
			}
			else
			{
				StringBuilder builder = new StringBuilder();

				if (!description.equals(""))
					builder.append(description).append("\n");

				builder.append(String.format(header_and_text, settings.translate(header), formatted));
				return builder.toString();
			}
		}
		else
		{
			return description;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		// Window features must be requested before any content is set, which is why these calls
		// come before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		confirmExit = false;

		try
		{
			loadConfig();
			
			// The seven labels follow the order that formatSize relies on: the byte unit first,
			// then the K, M, G, T, P and E prefixes.
			sizeUnits = new String[7];
			sizeUnits[0] = settings.translate(ResourceKeys.FileSizeByte);
			sizeUnits[1] = settings.translate(ResourceKeys.FileSizePrefixK);
			sizeUnits[2] = settings.translate(ResourceKeys.FileSizePrefixM);
			sizeUnits[3] = settings.translate(ResourceKeys.FileSizePrefixG);
			sizeUnits[4] = settings.translate(ResourceKeys.FileSizePrefixT);
			sizeUnits[5] = settings.translate(ResourceKeys.FileSizePrefixP);
			sizeUnits[6] = settings.translate(ResourceKeys.FileSizePrefixE);
			
			//set application layout	
			setContentView(R.layout.tvrecord_activity);

            // Cast is set up only on non-tablet layouts and when KeyHelper reports it available.
            // If getSharedInstance throws, castContext stays null.
            if (!DateTimeUtils.isTabletLayout(this) && KeyHelper.isCastAvailable(this)) {
                try {
                    castContext = CastContext.getSharedInstance(this);
                } catch (Exception e) {
                    castContext = null;
                }
            }

            if (!DateTimeUtils.isTabletLayout(this))
            {
                View details = findViewById(R.id.program_details_container);
                // On phone layouts the details container keeps 30% of its padding on each side,
                // truncated, so 40 px becomes 12.
                int padLeft = (int) (0.3 * details.getPaddingLeft());
                int padTop = (int) (0.3 * details.getPaddingTop());
                int padRight = (int) (0.3 * details.getPaddingRight());
                int padBottom = (int) (0.3 * details.getPaddingBottom());
                details.setPadding(padLeft, padTop, padRight, padBottom);
            }

			recordingId = getIntent().getExtras().getString("recording_id");

			// All texts are blanked and all buttons hidden until the recording arrives.
			resetViews();

			// The default result is 0, so leaving before any stop or remove tells the caller that
			// nothing changed.
			setResult(0);

			recordingController = new RecordingCallback();
			
			// Posting to the decor view runs the request on the UI thread after onCreate returns.
			// The reply later reaches onObject.
			getWindow().getDecorView().post(new Runnable()
			{
				@Override
				public void run() 
				{
					recordingController.requestObject(recordingId);
				}
			});
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Holds the saved position for the resume dialog's Yes button, which passes it to
	 * playRecording.
	 */
	class ResumeClickListener implements DialogInterface.OnClickListener
	{
		int resumePosition = 0;
		
		public ResumeClickListener(final int position)
		{
			resumePosition = position;
		}
		
		@Override
		public void onClick(DialogInterface arg0, int arg1) 
		{	
			playRecording(resumePosition);			
		}
	}

	/**
	 * Hides the target list and asks the server to send this recording to the chosen target.
	 * Completion ends in onSendTo, which shows a toast.
	 */
	@Override
	public void onOptionSelected(int optionIndex, String key) 
	{
		optionsPane.hide();
		
		recordingController.requestSendTo(recording.objectId, key);
	}

	/**
	 * Runs showDescription again with the current hasThumbnail value, so the text can be laid out
	 * again around the poster.
	 */
	@Override
	public void refresh() 
	{
		showDescription();
	}

	@Override
	public void finish()
	{	
		super.finish();
	}

    /**
     * The resultCode parameter hides the field of the same name, and the field is not changed
     * here. Any result with data has its "resume_position" (0 when absent) saved on the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if(data != null)
    	{
	    	int resumePos = data.getIntExtra("resume_position", 0);
	    	
			// Posted so the save request runs after the result callback returns, with the id and
			// position captured now.
			getWindow().getDecorView().post(new ResumeRunnable(recording.objectId, resumePos));
    	}
    }

	/**
	 * Captures the recording id and position when created, so the later save uses those values.
	 */
	protected class ResumeRunnable implements Runnable
	{
		String recordingId;
		int resumePosition;
		
		ResumeRunnable(final String recordingId, int resumePosition)
		{
			this.recordingId = recordingId;
			this.resumePosition = resumePosition;
		}
		
		@Override
		public void run() 
		{
			recordingController.requestSaveResumePosition(recordingId, resumePosition);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{			
		v.getId();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key events other than ACTION_DOWN are consumed here.
		if (event.getAction() != KeyEvent.ACTION_DOWN)
			return true;

		if (KeyHelper.isBackKey(keyCode, event))
			finishWithResult();

		// Returns false for every down key, including back, so default key handling still runs.
		return false;
	}

	@Override
	public void onStatus(String requestId, StatusCode code) 
	{
		// Every status and data reply is handed on unchanged to the recording controller.
		recordingController.onStatus(requestId, code);
	}

	@Override
	public void onData(String requestId, Object data) 
	{
		recordingController.onData(requestId, data);
	}

	protected void showResumeDialog(final ResumeInfo info)
	{
        // With an active cast session, or no saved position (0 or less), playback starts from the
        // beginning without asking.
        if (castSession != null || info.position <= 0)
        {
            playRecording(0);
            return;
        }
        
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Yes resumes from info.position, while No or cancelling the dialog both start from 0.
		builder.setTitle(settings.translate(ResourceKeys.DlgTitleInfo)).setMessage(settings.translate(ResourceKeys.PlayResumeQuestion))
		.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0) 
			{
				playRecording(0);				
			}
		})
		.setPositiveButton(settings.translate(ResourceKeys.DlgButtonYes), new ResumeClickListener(info.position))
		.setNegativeButton(settings.translate(ResourceKeys.DlgButtonNo), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				playRecording(0);				
			}		
		});
		builder.show();			
	}

	/**
	 * Shows the targets as a radio-button list. A null response does nothing, and an empty one
	 * shows a "no targets" toast instead.
	 */
	protected  void showSelectionDialog(GetTargetsResponse response)
	{		
		SelectionList sl = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_RADIO_BUTTON);
		
		if(response != null)
		{
			if(response.getTargetCount() > 0)
			{
				for(int i = 0; i < response.getTargetCount(); i++)
					sl.addItem(response.getTarget(i).name, response.getTarget(i).id);
	
				optionsPane = new ActionOptionsPane(this, this, sl, 0, null);
				optionsPane.show();
			}
			else
				Toast.makeText(this, settings.translate(ResourceKeys.SendToNoTargets), Toast.LENGTH_LONG).show();;
		}
	}

	private void castRecording(int defaultOffset)
	{
		// Casting needs server-side transcoding; without it, a toast explains why and nothing is
		// sent.
		if(!appState.getServerSettings().transcodingSupported)
		{
            Toast.makeText(this, settings.translate(ResourceKeys.ChromcastNeedsTranscoding), Toast.LENGTH_LONG).show();
            return;
		}

		RemoteMediaClient mediaClient = castSession.getRemoteMediaClient();
	    if(mediaClient == null)
	            return;

		MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, recording.videoInfo.name);
        if(recording.videoInfo.subname != null && !recording.videoInfo.subname.isEmpty())
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, recording.videoInfo.subname);
        if (recording.videoInfo.image != null && !recording.videoInfo.image.isEmpty())
        {
			Uri posterUrl = Uri.parse(recording.videoInfo.image);
			WebImage image = new WebImage(posterUrl);
            movieMetadata.addImage(image);
        }
		if(recording.videoInfo.seasonNum > 0)
			movieMetadata.putInt(MediaMetadata.KEY_SEASON_NUMBER, recording.videoInfo.seasonNum);
		if(recording.videoInfo.episodeNum > 0)
            movieMetadata.putInt(MediaMetadata.KEY_EPISODE_NUMBER, recording.videoInfo.episodeNum);
	
		// The stream bitrate comes from the "chromecast_bitrate" setting, with 4096 as the
		// default.
		long bitrate = appState.getValue("chromecast_bitrate", 4096L);

		// The recording URL must contain a query string, because ".m3u8" is inserted just before
		// the '?'. For example, ".../rec?id=7" becomes
		// ".../rec.m3u8?id=7&transcoder=hls&client_id=…&bitrate=4096". A URL without '?' aborts
		// the cast.
		int i = recording.url.indexOf('?');
		if(i == -1)
			return;
		String url = (new StringBuilder(recording.url).insert(i, ".m3u8").toString()) + "&transcoder=hls&client_id=" + appState.getClientId() + "&bitrate=" + bitrate;

	    MediaInfo mediaInfo = new MediaInfo.Builder(url).setContentType("video/mpeg").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(movieMetadata).build();

		// A new CastPlaybackListener tied to this session is added before loading, so it sees the
		// playback from the start.
		CastPlaybackListener listener = new CastPlaybackListener(castSession);
		mediaClient.addListener(listener);
		// Autoplay is on, and the offset is turned from seconds to milliseconds.
		mediaClient.load(mediaInfo, true, defaultOffset * 1000L);

		// After handing playback to the cast device, the screen closes and reports its result.
		finishWithResult();
	}

	@Override
	protected void onPause()
	{
		// Pairs with onResume so the listener is registered only while the activity is in the
		// foreground.
		if(castContext != null)
			castContext.getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		if(castContext != null)
		{
			castContext.getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
			// If no session event was seen, the session already active in the shared context is
			// used, such as one started on another screen.
			if (castSession == null)
				castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
			if (castSession != null)
			{
				RemoteMediaClient mediaClient = castSession.getRemoteMediaClient();
				if (mediaClient != null)
				{
					// A fresh playback listener is added to the remote client on each resume while
					// a session exists.
					CastPlaybackListener listener = new CastPlaybackListener(castSession);
					mediaClient.addListener(listener);
				}
			}
		}
		super.onResume();
	}

	/**
	 * Needs a non-null recording and is called only from refreshViews once one has arrived. Play
	 * is always shown. A recording with state 0 also shows Stop, and any other state shows Remove
	 * and Send To instead.
	 */
	protected void initViews()
	{
		View contentList = findViewById(R.id.content_layout);
		contentList.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event)
			{
				// Key-up events are consumed, and left or right from the content area moves focus
				// to the Play button.
				if(KeyEvent.ACTION_UP == event.getAction())
					return true;

				if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				{
					View button = findViewById(R.id.play_button);
					button.requestFocus();
					return true;
				}

				return false;
			}
		});

		View button = findViewById(R.id.play_button);
		TextView title = (TextView) button.findViewById(R.id.title);
		title.setText(settings.translate(ResourceKeys.PlayButtonTitle));
		ImageView icon = (ImageView) button.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.tvm_icon_play);
        button.setOnClickListener(playClickListener);
		button.setVisibility(View.VISIBLE);
		button.setEnabled(true);

        button = findViewById(R.id.remove_button);
		title = (TextView)button.findViewById(R.id.title);
		title.setText(settings.translate(ResourceKeys.Remove));
		icon = (ImageView)button.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.tvm_icon_remove);
        button.setOnClickListener(removeClickListener);
		button.setEnabled(recording.state != 0);
		button.setVisibility(recording.state != 0 ? View.VISIBLE : View.GONE);

		button = findViewById(R.id.stop_button);
		title = (TextView)button.findViewById(R.id.title);
		title.setText(settings.translate(ResourceKeys.Stop));
		icon = (ImageView)button.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.tvm_icon_stop);
        button.setOnClickListener(stopClickListener);
		button.setEnabled(recording.state == 0);
		button.setVisibility(recording.state == 0 ? View.VISIBLE : View.GONE);

		button = findViewById(R.id.sendto_button);
		title = (TextView)button.findViewById(R.id.title);
		title.setText(settings.translate(ResourceKeys.SendToButtonTitle));
		icon = (ImageView)button.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.tvm_icon_sendto);
        button.setOnClickListener(sendToClickListener);
		button.setEnabled(recording.state != 0);
		button.setVisibility(recording.state != 0 ? View.VISIBLE : View.GONE);

		// Focus starts on Play whenever the buttons are rebuilt.
		button = findViewById(R.id.play_button);
		button.requestFocus();
	} 

    /**
     * Play first asks the server for the resume position; onResumeInfo then calls
     * showResumeDialog, which leads to playRecording.
     */
    View.OnClickListener playClickListener = new View.OnClickListener()
	{
        @Override
        public void onClick(View view)
		{
			recordingController.requestResumeInfo(recording.objectId);
        }
    };

    /**
     * Removal happens only after confirmation. A successful reply reaches onRemove, which closes
     * the screen with result 1.
     */
    View.OnClickListener removeClickListener = new View.OnClickListener()
	{
        @Override
        public void onClick(View view)
		{
            new AlertDialog.Builder(context)
                    .setTitle(settings.translate(ResourceKeys.DlgTitleAttention))
                    .setMessage(settings.translate(ResourceKeys.RecordInfoDlgRemoveText))
                    .setPositiveButton(settings.translate(ResourceKeys.DlgButtonYes), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
                        {
                            recordingController.requestRemoveObject(recordingId);
                        }
                    })
                    .setNegativeButton(settings.translate(ResourceKeys.DlgButtonNo), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
                        /*do nothing*/
                        }
                    })
                    .show();
        }
    };

    /**
     * Asks for the list of send targets; the reply reaches showSelectionDialog through onTargets.
     */
    View.OnClickListener sendToClickListener = new View.OnClickListener()
	{
        @Override
        public void onClick(View view) {
			recordingController.requestTargets();
        }
    };

    View.OnClickListener stopClickListener = new View.OnClickListener()
	{
        @Override
        public void onClick(View view)
		{
            new AlertDialog.Builder(context)
                    .setTitle(settings.translate(ResourceKeys.DlgTitleAttention))
                    .setMessage(settings.translate(ResourceKeys.RecordInfoDlgStopText))
                    .setPositiveButton(settings.translate(ResourceKeys.DlgButtonYes), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
                        {
                            // The channel id is stored when the user confirms, before the stop
                            // reply arrives, so finishWithResult reports it even if the screen
                            // closes first.
                            if (recording != null)
								channelUpdates.addChannelId(recording.channelId);
							recordingController.requestStopRecording(recordingId);
                        }
                    })
                    .setNegativeButton(settings.translate(ResourceKeys.DlgButtonNo), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
                        /*do nothing*/
                        }
                    })
                    .show();
        }
    };

	/**
	 * Blanks every text view and hides the icons, the poster and all four buttons. It is used
	 * before the first reply and whenever the recording is null.
	 */
	protected void resetViews()
	{
		TextView text = (TextView) findViewById(R.id.program_name);
		text.setText("");
		ImageView icon = (ImageView) findViewById(R.id.hd_icon);
		icon.setVisibility(View.INVISIBLE);
		icon = (ImageView) this.findViewById(R.id.premiere_repeat_icon);
		icon.setVisibility(View.INVISIBLE);
		View genre = this.findViewById(R.id.genre_dot);
		genre.setVisibility(View.INVISIBLE);
		text = (TextView) findViewById(R.id.program_desc_line_1);
		text.setText("");
		text = (TextView) findViewById(R.id.program_desc_line_2);
		text.setText("");
		text = (TextView) findViewById(R.id.program_desc_line_3);
		text.setText("");
		text = (TextView) findViewById(R.id.description_text);
		text.setText("");
		ImageView poster = (ImageView) findViewById(R.id.description_image);
		poster.setVisibility(View.INVISIBLE);

		View button = findViewById(R.id.play_button);
		button.setVisibility(View.GONE);
		button = findViewById(R.id.remove_button);
		button.setVisibility(View.GONE);
		button = findViewById(R.id.stop_button);
		button.setVisibility(View.GONE);
		button = findViewById(R.id.sendto_button);
		button.setVisibility(View.GONE);
	}

	protected void refreshViews()
	{
		if(recording != null)
		{
			ImageView poster = (ImageView) findViewById(R.id.description_image);
			// hasThumbnail must be set before showDescription below reads it to choose the poster
			// layout.
			hasThumbnail = (recording.videoInfo.image != null && !recording.videoInfo.image.equals(""));
			if (hasThumbnail)
			{
				// The loader is given the poster view and started. The text layout below does not
				// wait for the image to finish loading.
				ImageLoader loader = new ImageLoader(this, this, recording.videoInfo.image,
				((ImageView)findViewById(R.id.description_image)), null);
				loader.start();
			}

			showProgramInfo();		
			showDescription();	
			
			// initViews runs last, once the recording is known to be non-null, because it reads
			// the recording's state.
			initViews();
		}	
		else
		{
			resetViews();
		}	
	}
}
