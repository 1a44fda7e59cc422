/*
 * Shows the details of one TV programme and lets the user play it while it airs, record it or
 * cancel its recording, rate it, or hand it back to the caller to build a profile. onCreate reads
 * the channel and programme ids from the launching intent and posts requestProgramInfo, which
 * sends an EPG search through client. Replies arrive in onData or onStatus, and the shared state
 * field routes each one to onProgramInfoLoaded, to removeMatchingTimer, or to a fresh programme
 * reload. Recording changes chain requests: adding a schedule, or fetching recordings and then
 * removing the match, each ends by reloading the programme so icons and buttons match the server.
 * finishWithResult and createProfile return the launching intent as the result, and
 * finishWithResult also adds flags telling the caller whether recommendations or the channel need
 * updating.
 */
package com.bravara.tvmosaic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.ByEpgSchedule;
import com.bravara.dvblink_common.ChannelEpg;
import com.bravara.dvblink_common.ChannelEpgList;
import com.bravara.dvblink_common.ChannelIdList;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.EpgSearch;
import com.bravara.dvblink_common.Program2;
import com.bravara.dvblink_common.RateProgramRequest;
import com.bravara.dvblink_common.Recording;
import com.bravara.dvblink_common.RemoveRecordingRequest;
import com.bravara.dvblink_common.Recordings;
import com.bravara.dvblink_common.RecordingsQuery;
import com.bravara.dvblink_common.RemoveScheduleRequest;
import com.bravara.dvblink_common.Schedule;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * refresh from Refreshable re-runs bindDescription, and onProgramInfoLoaded passes the activity
 * itself to ImageLoader.
 */
public class ProgramActivity extends BaseActivity implements OnFocusChangeListener, Refreshable {
	private static final String TAG = "ProgramActivity";
	
	/**
	 * Result codes for setResult: 200 is returned by the play button, 201 by the like-this button
	 * and 202 after the follow dialog is confirmed; the last two are derived from REQUEST_PLAY so
	 * all three stay distinct.
	 */
	public static final int REQUEST_PLAY = 200;
	public static final int RESULT_CREATE_PROFILE = REQUEST_PLAY + 1;
	public static final int RESULT_FOLLOW_PROFILE = REQUEST_PLAY + 2;
	
    /**
     * Programme found by the last EPG search. It is null until the search is answered, after
     * clearViews, and when no entry matched, which is why every click listener and initViews check
     * it first.
     */
    Program2 programInfo = null;
            
	/**
	 * channelId and programId identify the programme for the EPG search, for scheduling and for
	 * timer matching; longChannelId is used only in rating requests and the profile result;
	 * channelName is shown in the second detail line.
	 */
	String channelId;
	String longChannelId;
	String programId;
	String channelName;
	
    /**
     * canRecord comes from appState in onCreate, and when it is false the record button is hidden.
     * hasDescriptionImage is set in onProgramInfoLoaded and chooses between wrapping the text
     * around the image and hiding the image.
     */
    boolean canRecord = false;
    boolean hasDescriptionImage = false;
    
    /**
     * Names the request that is in flight, so onData can tell what a reply belongs to. The two
     * timer-lookup values differ only in whether removeMatchingTimer deletes one recording or the
     * whole schedule.
     */
    enum RequestState { EPAS_NONE, EPAS_REQUESTING_PROGRAM_INFO, EPAS_ADDING_SCHEDULE, EPAS_REQUESTING_TIMERS_SINGLE, EPAS_REQUESTING_TIMERS_SCHEDULE, EPAS_REMOVING_TIMER, EPAS_READY };
    
    /**
     * Set from intent extras in onCreate. adviserMode and the enable_like_dislike flag are read
     * only when the intent carries an adviser_mode extra.
     */
    boolean adviserMode = false;
    boolean enableLikeDislike = false;
    boolean enableCreateProfile = false;
    
    /**
     * score, rating and profileId are also read only in adviser mode. rating is kept at -1, 0 or
     * 1: onCreate reduces the incoming value to its sign and the rate buttons set ±1.
     */
    float score = 0;
    float rating = 0;
    String profileId = "";
    
    /**
     * Assigned only in bindLikeButtons when enableLikeDislike is true. updateRatingButtons
     * dereferences both, so it can only run after that.
     */
    private View likeButtonView;
    private View dislikeButtonView;
    
    /**
     * Returns REQUEST_PLAY to the caller along with any update flags. initViews enables the button
     * only while the programme is on air.
     */
    OnClickListener playClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            finishWithResult(REQUEST_PLAY);
        }
    };

    /**
     * When the programme is not recording, asks whether to record this episode
     * (addSchedule(false)) or the series (addSchedule(true)). When it is recording, asks whether
     * to cancel. A series timer gets three answers: cancel this recording (requestTimers(false)),
     * cancel the schedule (requestTimers(true)), or do nothing.
     */
    OnClickListener recordClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (programInfo == null)
                return;

            if (!programInfo.record) {
                new AlertDialog.Builder(context)
                    .setTitle(settings.translate(ResourceKeys.DlgTitleAttention))
                    .setMessage(settings.translate(ResourceKeys.DlgTitleWhatToRecord))
                    .setPositiveButton(settings.translate(ResourceKeys.WhatToRecordThisEpisode), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            addSchedule(false);
                        }
                    })
                    
                    .setNeutralButton(settings.translate(ResourceKeys.WhatToRecordSeries), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            addSchedule(true);
                        }
                    })

                    .setNegativeButton(settings.translate(ResourceKeys.DlgButtonCancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
            }
            else {
                // Defaults for a one-off timer: a yes/no question where yes cancels the single
                // recording.
                String title = settings.translate(ResourceKeys.TimersInfoDlgCancelTimerText);
                String positiveButton = settings.translate(ResourceKeys.DlgButtonYes);
                String negativeButton = settings.translate(ResourceKeys.DlgButtonNo);

                if (programInfo.repeatRecord) {
                    title = settings.translate(ResourceKeys.TimersInfoDlgCancelWhatText);
                    positiveButton = settings.translate(ResourceKeys.TimersCancelOne);
                    negativeButton = settings.translate(ResourceKeys.DlgButtonCancel);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(settings.translate(ResourceKeys.DlgTitleAttention))
                    .setMessage(title)
                    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            requestTimers(false);
                        }
                    })
                    .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

                // Only series timers get the neutral button, which removes the whole schedule.
                if (programInfo.repeatRecord) {
                    builder.setNeutralButton(settings.translate(ResourceKeys.TimersCancelSchedule), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            requestTimers(true);
                        }
                    });
                }

                builder.show();
            }
        }
    };

    /**
     * Attached only when create-profile is enabled and like/dislike is not; it returns
     * RESULT_CREATE_PROFILE with no confirmation.
     */
    OnClickListener likeThisClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (programInfo == null)
                return;

            createProfile(true);
        }
    };

    /**
     * Shows an info dialog first; only OK leads to createProfile(false) and RESULT_FOLLOW_PROFILE.
     */
    OnClickListener followMeClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (programInfo == null)
                return;

            new AlertDialog.Builder(context)
                .setTitle(settings.translate(ResourceKeys.DlgTitleInfo))
                .setMessage(settings.translate(ResourceKeys.CreateNewRecProfileInfo))
                .setPositiveButton(settings.translate(ResourceKeys.DlgButtonOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        createProfile(false);
                    }
                })
                .setNegativeButton(settings.translate(ResourceKeys.DlgButtonCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();

        }
    };
    
    /**
     * AdviserProvider subclass whose onRateProgram override marks recommendations for refresh on
     * exit and repaints the like/dislike buttons from the rating field.
     */
    private class RatingUpdater extends AdviserProvider {
		public RatingUpdater() {
			super(ProgramActivity.this, config, settings.getDataFilter());
		}

		@Override
		protected void onRateProgram() {
			needRecommendationUpdate = true;
			updateRatingButtons();
		}
    	
    }
    
    private RatingUpdater ratingUpdater;
    
    /**
     * Like and dislike share this listener, and the view id picks +1 or -1. rating changes before
     * the request is sent, but the buttons repaint only in onRateProgram. The rated window is the
     * programme's own span, e.g. start 3600 and duration 1800 give an end of 5400.
     */
    OnClickListener rateClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
        	if (programInfo == null)
        		return;

        	boolean isLike = view.getId() == R.id.like_button;
        	Log.i(TAG, "rateClickListener " + isLike);
        	
        	rating = isLike ? 1.0f : -1.0f;
        	
			RateProgramRequest rateRequest = new RateProgramRequest();
			rateRequest.channelId = longChannelId;
			rateRequest.profileId = profileId;
			rateRequest.startTime = programInfo.startTime;
			rateRequest.endTime = programInfo.startTime + programInfo.duration;
			rateRequest.rating = rating;
			
			ratingUpdater.requestRateProgram(rateRequest);
        }
    };
    
    /**
     * Highlights by the sign of rating: positive lights like, negative lights dislike, and zero
     * leaves both with white titles and plain icons.
     */
    private void updateRatingButtons() {
		TextView textView = (TextView)likeButtonView.findViewById(R.id.title);
		textView.setTextColor(getResources().getColor(rating > 0 ? R.color.new_button_accent : R.color.white));

		ImageView imageView = (ImageView) likeButtonView.findViewById(R.id.icon);
		imageView.setImageResource(rating > 0 ? R.drawable.tvm_icon_like_active : R.drawable.tvm_icon_like);
		
		textView = (TextView)dislikeButtonView.findViewById(R.id.title);
		textView.setTextColor(getResources().getColor(rating < 0 ? R.color.new_button_accent : R.color.white));

		imageView = (ImageView) dislikeButtonView.findViewById(R.id.icon);
		imageView.setImageResource(rating < 0 ? R.drawable.tvm_icon_dislike_active : R.drawable.tvm_icon_dislike);
    }
	
	/**
	 * needRecommendationUpdate is set by onRateProgram, and needChannelUpdate is set once a
	 * schedule is added or a timer removed. finishWithResult turns both into result extras.
	 */
	private boolean needRecommendationUpdate = false;
	private boolean needChannelUpdate = false;
	
	/**
	 * Reuses the launching intent as the result data, so the caller also gets back the extras it
	 * sent. The channel flag is sent as the XML of a ChannelIdList holding only this channelId.
	 */
	private void finishWithResult(int code) {
		Intent intent = getIntent();
		if (needRecommendationUpdate)
			intent.putExtra("need_update_recommendations", true);
		if (needChannelUpdate) {
			ChannelIdList channelIdList = new ChannelIdList();
			channelIdList.addChannelId(channelId);
			String channelIds = XmlSerializer.toXml(channelIdList);
			intent.putExtra("need_channel_update", channelIds);
		}
			
		setResult(code, intent);
		finish();
	}

    @SuppressWarnings("unchecked")
	protected void removeMatchingTimer() {
		if (pendingResult != null) {
			// onData routes here only in the two timer-lookup states, so pendingResult is expected
			// to be a Recordings list.
			ArrayList<Recording> list = ((Recordings) pendingResult).getXStream();
			for (Recording r : list) {
				if (r.program.programId.equals(programId) && r.channelId.equals(channelId)) {
					if (state == RequestState.EPAS_REQUESTING_TIMERS_SINGLE) {
	                    state = RequestState.EPAS_REMOVING_TIMER;
                        RemoveRecordingRequest removeRequest = new RemoveRecordingRequest(r.recordingId);
                        client.removeRecording(removeRequest);
                        break;
					}
                    else if (state == RequestState.EPAS_REQUESTING_TIMERS_SCHEDULE) {
	                    state = RequestState.EPAS_REMOVING_TIMER;
                        RemoveScheduleRequest removeRequest = new RemoveScheduleRequest(r.scheduleId);
                        client.removeSchedule(removeRequest);
						break;
					}
				}
			}
		}
		// No timer of this programme: the request ends here.
		if (state != RequestState.EPAS_REMOVING_TIMER) {
			closeProgress();
			state = RequestState.EPAS_READY;
		}
	}

	/**
	 * Starts the EPG lookup. Its reply reaches onData while the state is
	 * EPAS_REQUESTING_PROGRAM_INFO and goes on to onProgramInfoLoaded. onData also calls this
	 * after each schedule change to refresh the screen.
	 */
	protected void requestProgramInfo() {
	    showOrHideProgress(true);

    	state = RequestState.EPAS_REQUESTING_PROGRAM_INFO;
    	EpgSearch epgSearch = new EpgSearch(channelId, programId);
    	client.searchEpg(epgSearch);
    }
    
    /**
     * Runs on the UI thread. When no entry matches, bindProgramDetails shows the no-info name and
     * returns early, and bindDescription is skipped. initViews runs in both cases, so the buttons
     * follow the new programInfo; any exception is printed and the screen keeps what was already
     * bound.
     */
    protected void onProgramInfoLoaded() {
    	closeProgress();
    	state = RequestState.EPAS_READY;

        try {
        	if (pendingResult != null) {
	            programInfo = findProgramEntry((ChannelEpgList)pendingResult);
	            if (programInfo != null) {
	                ImageView tv = (ImageView) findViewById(R.id.description_image);
	                // A null or empty image URL means there is no image; bindDescription then
	                // hides the image view and the text takes the full width.
	                if (programInfo.image != null && !programInfo.image.equals("")) {
	                    hasDescriptionImage = true;
	                    // The image load starts before bindDescription, which lays the text out
	                    // against whatever size the image view has at that moment.
	                    new ImageLoader(this, this, programInfo.image, (ImageView) findViewById(R.id.description_image), null).start();
	                } else
	                    hasDescriptionImage = false;
	
	                bindProgramDetails();
	                bindDescription();
	            }
	            else
	                bindProgramDetails();
            
            	initViews();
            	
            	state = RequestState.EPAS_READY;
        	}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
    
    protected void bindProgramDetails() {
        // Binding name
        TextView name = (TextView) findViewById(R.id.program_name);
        // Falls back to the translated no-info text when there is no programme or it has no name;
        // with no programme nothing else is bound.
        name.setText((programInfo != null && programInfo.name != null) ? programInfo.name : settings.translate(ResourceKeys.NoProgInfoAvailable));

        if (programInfo == null)
            return;

        // Binding icons
        ImageView icon = (ImageView) findViewById(R.id.hd_icon);
        icon.setVisibility(programInfo.hdtv ? View.VISIBLE : View.INVISIBLE);

        icon = (ImageView) findViewById(R.id.premiere_repeat_icon);
        // When a programme is both a repeat and a premiere, the repeat icon wins.
        if (programInfo.repeat || programInfo.premiere) {
            icon.setImageResource((programInfo.repeat ? R.drawable.tvm_icon_repeat : R.drawable.tvm_icon_premiere));
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }

        icon = (ImageView) findViewById(R.id.rec_icon);
        if (programInfo.record) {
            // The conflict icon outranks the series icon, which outranks the plain recording icon.
            icon.setImageResource(programInfo.recordConflict ? R.drawable.tvm_icon_rec_conflict : (programInfo.repeatRecord ? R.drawable.tvm_icon_rec_series : R.drawable.tvm_icon_rec));
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }

        // Binding subname
        String descLine1 = programInfo.subname == null ? "" : programInfo.subname;
        String delim = "  |  ";
        String seasonEpisode = "";
        if (programInfo.seasonNum != 0) {
            seasonEpisode += String.format("%s %d", settings.translate(ResourceKeys.Season), programInfo.seasonNum);
        }
        if (programInfo.episodeNum != 0) {
            if (programInfo.seasonNum != 0)
                seasonEpisode += ", ";
            seasonEpisode += String.format("%s %d", settings.translate(ResourceKeys.Episode), programInfo.episodeNum);
        }

        if (descLine1.isEmpty())
            descLine1 += seasonEpisode;
        else if (!seasonEpisode.isEmpty())
            descLine1 += delim + seasonEpisode;
                    
        TextView text = (TextView) findViewById(R.id.program_desc_line_1);
        text.setText(descLine1);

        // Binding details
        String dateAndTime = DateTimeUtils.isToday(programInfo.startTime) ? settings.translate(ResourceKeys.Today) : DateTimeUtils.formatDate(context, programInfo.startTime);

        String startText = DateTimeUtils.formatTime(context, programInfo.startTime);
        // The end is start plus duration, both in seconds, the unit initViews compares against
        // currentTimeSeconds.
        String endText = DateTimeUtils.formatTime(context, programInfo.startTime + programInfo.duration);

        // Truncated to whole minutes: 5400 seconds gives 90, and 5399 gives 89.
        int duration = (int) (programInfo.duration / 60.0);

        String descLine2 = String.format("%s  |  %s  |  %s - %s  |  %s", channelName, dateAndTime, startText, endText, String.format(Locale.getDefault(), "%s %d %s", settings.translate(ResourceKeys.Duration), duration, settings.translate(ResourceKeys.Minute)));
        text = (TextView) findViewById(R.id.program_desc_line_2);
        text.setText(descLine2);

        String categories = "";
        if (programInfo.categories != null && !programInfo.categories.equals("")) {
            // Categories arrive slash-separated, so 'Drama/Crime' is shown as 'Drama, Crime'.
            categories = programInfo.categories.replace("/", ", ");
        }

        text = (TextView) findViewById(R.id.program_desc_line_3);
        text.setText(categories);
    }

    /**
     * Builds the description as HTML: the short description, then one italic labelled line for
     * each non-empty credit field and for the year, separated by blank lines. For example,
     * shortDesc 'Story' and actors 'A/B' give 'Story<br /><br /><i>Actors:</i> A, B<br />' with
     * the translated label. programInfo must be non-null here.
     */
    protected void bindDescription() {
        TextView descView = (TextView) findViewById(R.id.description_text);
        
        String header = "";
        
        if (programInfo.shortDesc != null && !programInfo.shortDesc.equals("")) {
            header += programInfo.shortDesc;
        }
        
        // body starts with a newline, and appendDescriptionField adds another before the first
        // field, so an empty line separates the fields from the header. The newline appended after
        // each field plus the separator before the next one leaves an empty line between fields.
        String body = "\n";

        if (programInfo.actors != null && !programInfo.actors.isEmpty()) {
            body = appendDescriptionField(body, ResourceKeys.ActorsHeader, programInfo.actors) + "\n";
        }
        
        if (programInfo.guests != null && !programInfo.guests.isEmpty()) {
            body = appendDescriptionField(body, ResourceKeys.GuestsHeader, programInfo.guests) + "\n";
        }
        
        if (programInfo.directors != null && !programInfo.directors.isEmpty()) {
            body = appendDescriptionField(body, ResourceKeys.DirectorsHeader, programInfo.directors) + "\n";
        }
        
        if (programInfo.producers != null && !programInfo.producers.isEmpty()) {
            body = appendDescriptionField(body, ResourceKeys.ProducersHeader, programInfo.producers) + "\n";
        }
        
        if (programInfo.writers != null && !programInfo.writers.isEmpty()) {
            body = appendDescriptionField(body, ResourceKeys.WritersHeader, programInfo.writers) + "\n";
        }
        
        // The year comes last and gets no trailing newline.
        if (programInfo.year > 0) {
            String year = String.format(Locale.getDefault(), "%d", programInfo.year);
            body = appendDescriptionField(body, ResourceKeys.YearHeader, year);
        }
        
        // Html.fromHtml treats plain newlines as whitespace, so they are turned into <br /> tags.
        final String headerHtml = header.replace("\n", "<br />");
        final String bodyHtml = body.replace("\n", "<br />");

        final ImageView descImage = (ImageView) findViewById(R.id.description_image);

        if (hasDescriptionImage) {
            descImage.setVisibility(View.VISIBLE);
            
			Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();

			// If the image measures zero in either dimension, there is nothing to wrap around and
			// the text is set plainly.
			display.getSize(size);
            descImage.measure(size.x, size.y);
            
            if (descImage.getMeasuredWidth() == 0 || descImage.getMeasuredHeight() == 0) {
	            descView.setText(Html.fromHtml(headerHtml + bodyHtml));
            }
            else {
	            
	            // imageRight is the indent for lines beside the image, and lineLimit is how many
	            // text lines fit along its height. For example, an image 200 px high with a 16 px
	            // margin and 24 px font spacing gives (200 + 16) / 24 = 9 lines.
	            final float textMargin = getResources().getDimension(R.dimen.program_activity_thumb_margin);
	            final int imageRight = (int)(descImage.getMeasuredWidth() + textMargin);
	            final int lineLimit = (int)((descImage.getMeasuredHeight() + textMargin) / descView.getPaint().getFontSpacing());
	            
	            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)descView.getLayoutParams();  
	            // The text is first laid out with a left margin of imageRight, so its line breaks
	            // match the narrower column beside the image; the listener below reads that
	            // layout.
	            layoutParams.setMargins(imageRight, 0, 0, 0);
	
	            descView.setText(Html.fromHtml(headerHtml + bodyHtml));
	
	            // After that layout pass, the temporary margin is dropped and the same text is set
	            // again with IndentSpan. All of it is indented when it fits in lineLimit lines;
	            // otherwise it is split at the end of line lineLimit-1, so only the head is
	            // indented and the tail gets an IndentSpan of zeros. The listener removes itself,
	            // so this runs once for each bindDescription.
	            descView.getViewTreeObserver().addOnGlobalLayoutListener(
	                new ViewTreeObserver.OnGlobalLayoutListener() {
	                    @Override
	                    public void onGlobalLayout() {
	
			                TextView descView = (TextView) findViewById(R.id.description_text);
			                Layout layout = descView.getLayout();
	                    	
	                    	int totalLines = layout.getLineCount();
	
	                    	// Changes the same params object that received the temporary left
	                    	// margin.
	                    	layoutParams.setMargins(0, 0, 0, 0);
	                    	Spanned spanned = Html.fromHtml(headerHtml + bodyHtml);
	                    	
	                        if (totalLines <= lineLimit) {
	                        	SpannableString indented = new SpannableString(spanned);
		        	            indented.setSpan(new IndentSpan(lineLimit, imageRight), 0, indented.length(), 0);  
			                    descView.setText(indented);
	                        }
	                        else {
								// Text offset where the last line beside the image ends; with
								// lineLimit 9 this is the end of line index 8.
								int end = layout.getLineEnd(lineLimit - 1);  
								
		                    	Spannable head = new SpannableStringBuilder(spanned, 0, end);  
		        	            head.setSpan(new IndentSpan(lineLimit, imageRight), 0, head.length(), 0);  
		                        SpannableStringBuilder lineSeparator = new SpannableStringBuilder(System.getProperty("line.separator"));
                    	
		                    	Spannable tail = new SpannableStringBuilder(spanned, end, spanned.length());  
		        	            tail.setSpan(new IndentSpan(0, 0), 0, tail.length(), 0);  
		
		                        descView.setText(TextUtils.concat(head, lineSeparator, tail));
		                        
		                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)descView.getLayoutParams();  
		                        // Clears the RIGHT_OF rule on the view's layout params, so the
		                        // view is no longer placed to the right of an anchor.
		                        layoutParams.getRules()[RelativeLayout.RIGHT_OF] = 0;
	                        }
	                    	
			                // removeOnGlobalLayoutListener exists only from API 16; older releases
			                // have only the removeGlobalOnLayoutListener name.
			                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
			                	descView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			                else
			                	descView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                    }
	                }
	                );
            }
        } else {
            // GONE, unlike INVISIBLE, frees the image's space for the text.
            descImage.setVisibility(View.GONE);
            
            descView.setText(Html.fromHtml(headerHtml + bodyHtml));
        }
    }

    /**
     * Posted by onStatus to the UI thread. It toasts the message for lastStatus, resets the state
     * and hides the progress indicator, and swallows any exception.
     */
    protected void showRequestError() {
        try {
            String error_text = String.format("%s", settings.getStatusMessage(lastStatus));
            Toast.makeText(this, error_text, Toast.LENGTH_SHORT).show();

        	state = ProgramActivity.RequestState.EPAS_READY;
        	showOrHideProgress(false);
        }
        catch (Exception ex) {}
    }

    /**
     * Returns the first programme whose programId matches, searching every channel in the reply;
     * the channel id is not compared. Returns null when the reply has no channel list or no entry
     * matches.
     */
    protected Program2 findProgramEntry(ChannelEpgList epg) {
        if (epg.getXStream() == null)
            return null;

        for (ChannelEpg ce : epg.getXStream()) {
            for (Program2 pe : ce.dvblinkEpg.getXStream()) {
                if (pe.programId.equals(programId)) {
                    return pe;
                }
            }
        }

        return null;
    }

    /**
     * Returns desc unchanged when val is null or empty. Otherwise it adds a newline if desc is not
     * empty, then the translated label in italics and val with '/' shown as ', '; for example, val
     * 'X/Y' gives '<i>label:</i> X, Y'.
     */
    protected String appendDescriptionField(String desc, String name, String val) {
        if (val != null && !val.equals("")) {
            String value = val.replace("/", ", ");
            if (!desc.equals("")) {
                desc += "\n";
            }
            desc += String.format("<i>%s:</i> %s", settings.translate(name), value);
        }

        return desc;
    }

	@Override
	public void refresh() {
		bindDescription();
	}

	@Override
	public void onStatus(String requestName, StatusCode code) {
		lastStatus = code;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showRequestError();
			}
		});

		state = RequestState.EPAS_READY;
	}

	@Override
	public void onData(String requestName, Object response) {
		pendingResult = response;

        if (state == RequestState.EPAS_REQUESTING_PROGRAM_INFO) {
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				onProgramInfoLoaded();
    			}
    		});
        }
        
        // A schedule was added or a timer removed, so the channel is marked for update on exit and
        // the programme reloads to show its new recording state.
        if (state == RequestState.EPAS_ADDING_SCHEDULE || state == RequestState.EPAS_REMOVING_TIMER) {
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				closeProgress();
                	state = RequestState.EPAS_READY;
    	            needChannelUpdate = true;
    				requestProgramInfo();
    			}
    		});
        }

        if (state == RequestState.EPAS_REQUESTING_TIMERS_SCHEDULE || state == RequestState.EPAS_REQUESTING_TIMERS_SINGLE) {
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				removeMatchingTimer();
    			}
    		});
        }
	}
	
	@Override
	public void finish() {
		super.finish();
	}

    /**
     * First step of cancelling: fetch the recordings with a default query. The state records
     * whether the matching entry should then be removed as one recording or as its whole schedule.
     */
    protected void requestTimers(boolean bySchedule) {
	    showOrHideProgress(true);
	    
    	state = bySchedule ? RequestState.EPAS_REQUESTING_TIMERS_SCHEDULE : RequestState.EPAS_REQUESTING_TIMERS_SINGLE;
    	RecordingsQuery recQuery = new RecordingsQuery();
    	
    	client.getRecordings(recQuery);
	}
	
    /**
     * The record dialog passes true for the series choice and false for this episode, and the flag
     * goes to ByEpgSchedule as its third argument. The reply is handled in onData's
     * EPAS_ADDING_SCHEDULE branch.
     */
    protected void addSchedule(boolean byEpg) {
        ByEpgSchedule epgSchedule = new ByEpgSchedule(channelId, programId, byEpg);
        Schedule addRequest = new Schedule(epgSchedule);
        
	    showOrHideProgress(true);

    	state = RequestState.EPAS_ADDING_SCHEDULE;
    	client.addSchedule(addRequest);
    }
    
    /**
     * Hands the program's channel and time window back to the caller, which lists programmes like
     * it (true) or creates a profile from it (false).
     */
    protected void createProfile(boolean create) {
    	Log.i(TAG, "createProfileClickListener " + create);
    	Intent intent = getIntent();
    	
    	intent.putExtra("long_channel_id", longChannelId);
    	intent.putExtra("start_time", programInfo.startTime);
    	intent.putExtra("end_time", programInfo.startTime + programInfo.duration);
    	intent.putExtra("profile_name", programInfo.name);

        // Needs a non-null programInfo, which both callers check. The like-this button passes true
        // for RESULT_CREATE_PROFILE and the follow dialog passes false for RESULT_FOLLOW_PROFILE.
        // Unlike finishWithResult, no update flags are added.
        setResult(create ? RESULT_CREATE_PROFILE : RESULT_FOLLOW_PROFILE, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
    	finishWithResult(RESULT_CANCELED);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content is set, so these calls precede
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        confirmExit = false;
        
        try {
        	loadConfig();

            setContentView(R.layout.program_activity);

            // On non-tablet layouts the container padding shrinks to 30%, e.g. 40 px becomes 12
            // px.
            if (!DateTimeUtils.isTabletLayout(this)) {
                View view = findViewById(R.id.program_details_container);

                int paddingLeft = (int) (view.getPaddingLeft() * 0.3);
                int paddingTop = (int) (view.getPaddingTop() * 0.3);
                int paddingRight = (int) (view.getPaddingRight() * 0.3);
                int paddingBottom = (int) (view.getPaddingBottom() * 0.3);

                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            clearViews();

            // getExtras must be non-null here; if it is null the exception is caught below and
            // only printed.
            channelId = this.getIntent().getExtras().getString("channel_id");
            longChannelId = this.getIntent().getExtras().getString("long_channel_id");
            programId = this.getIntent().getExtras().getString("program_id");
            channelName = this.getIntent().getExtras().getString("channel_name");
            enableCreateProfile = this.getIntent().getExtras().getBoolean("enable_create_profile");
            
            if (getIntent().hasExtra("adviser_mode")) {
	            adviserMode = this.getIntent().getExtras().getBoolean("adviser_mode");
	            profileId = this.getIntent().getExtras().getString("profile_id");
	            score = this.getIntent().getExtras().getFloat("score");
	            rating = this.getIntent().getExtras().getFloat("rating");
	            // Only the sign of the incoming rating is kept: 0.4 becomes 1, -3 becomes -1, and
	            // 0 stays 0.
	            if (rating < 0)
	            	rating = -1.0f;
	            else if (rating > 0)
	            	rating = 1.0f;
	            
	            enableLikeDislike = this.getIntent().getExtras().getBoolean("enable_like_dislike");
            }
            
            canRecord = appState.getValue("can_record", false);
            // This first initViews runs with programInfo null, so play and record start disabled
            // until the programme loads.
            initViews();

            // Default result when the activity closes without going through finishWithResult or
            // createProfile.
            setResult(RESULT_CANCELED);
            
            ratingUpdater = new RatingUpdater();

            state = RequestState.EPAS_READY;

            // Posted to the decor view, so the request starts after onCreate has finished and the
            // state is already EPAS_READY.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    requestProgramInfo();
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
	}

    /**
     * Sets up key handling and the buttons from the current programInfo. It runs at creation and
     * after every programme load, replacing the listeners each time.
     */
    protected void initViews() {
        findViewById(R.id.content_layout).setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key-up events are consumed, so the actions below fire on key-down only.
                if (event.getAction() == KeyEvent.ACTION_UP)
                    return true;

                // Left or right moves focus to play, or to record when play is disabled; the key
                // is consumed even when neither button is enabled.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    View view = findViewById(R.id.play_button);

                    if (!view.isEnabled())
                        view = findViewById(R.id.record_button);

                    if (!view.isEnabled())
                        return true;

                    view.requestFocus();

                    return true;
                } else if (KeyHelper.isBackKey(keyCode, event)) {
                    finishWithResult(RESULT_CANCELED);
                    
                    return true;
                }

                return false;
            }
        });

        View view = findViewById(R.id.play_button);
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(settings.translate(ResourceKeys.PlayButtonTitle));
        
        boolean enabled = false;
        // Play is enabled only while the programme airs: start <= now < start + duration. With
        // start 1000 and duration 1800 it is enabled for now from 1000 to 2799.
        if (programInfo != null && programInfo.programId != null) {
            long currentTime = DateTimeUtils.currentTimeSeconds();
            if (currentTime >= programInfo.startTime && currentTime < programInfo.startTime + programInfo.duration)
                enabled = true;
        }

        view.setEnabled(enabled);
        view.setOnClickListener(playClickListener);
        if (enabled) {
            view.requestFocus();
        }

        view = findViewById(R.id.record_button);
        textView = (TextView) view.findViewById(R.id.title);
        textView.setText(settings.translate(ResourceKeys.RecordButtonTitle));

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.tvm_icon_record);

        view.setOnClickListener(recordClickListener);
        // Without record permission the button is hidden. Otherwise it is enabled when the
        // programme is already recording, so it can be cancelled, or when it is not flagged
        // repeatRecord, and it is disabled when there is no programme.
        if (canRecord) {
            if (programInfo != null && (programInfo.record || !programInfo.repeatRecord))
                view.setEnabled(true);
            else
                view.setEnabled(false);
        } else {
            view.setVisibility(View.GONE);
        }

        bindLikeButtons();
    }

    protected void bindLikeButtons() {
    	// The profile buttons and the like/dislike pair never show together: the profile buttons
    	// need create-profile on and like/dislike off.
    	if (enableCreateProfile && !enableLikeDislike) {
	        View view = findViewById(R.id.like_this_button);
	        TextView textView = (TextView) view.findViewById(R.id.title);
	        textView.setText(settings.translate(ResourceKeys.LikeThis));
	        ImageView icon = (ImageView) view.findViewById(R.id.icon);
	        icon.setImageResource(R.drawable.tvm_icon_like_this);
	
	        view.setVisibility(View.VISIBLE);
	        view.setOnClickListener(likeThisClickListener);
	
	        view = findViewById(R.id.follow_me_button);
	        textView = (TextView) view.findViewById(R.id.title);
	        textView.setText(settings.translate(ResourceKeys.AdviserCreateProfile));
	        icon = (ImageView) view.findViewById(R.id.icon);
	        icon.setImageResource(R.drawable.tvm_icon_follow);
	
	        view.setVisibility(View.VISIBLE);
	        view.setOnClickListener(followMeClickListener);
    	}
        
        if (enableLikeDislike) {
        	likeButtonView = findViewById(R.id.like_button);
	        TextView textView = (TextView) likeButtonView.findViewById(R.id.title);
	        textView.setText(settings.translate(ResourceKeys.AdviserRateLike));
	        likeButtonView.setVisibility(View.VISIBLE);
	        likeButtonView.setOnClickListener(rateClickListener);

	        dislikeButtonView = findViewById(R.id.dislike_button);
	        textView = (TextView) dislikeButtonView.findViewById(R.id.title);
	        textView.setText(settings.translate(ResourceKeys.AdviserRateDislike));
	        dislikeButtonView.setVisibility(View.VISIBLE);
	        dislikeButtonView.setOnClickListener(rateClickListener);
	        
	        updateRatingButtons();
        }
    }

    /**
     * Resets programInfo and blanks every field. The description image is made INVISIBLE here,
     * keeping its space, until bindDescription sets it VISIBLE or GONE.
     */
    protected void clearViews() {
        programInfo = null;

        TextView tv = (TextView) findViewById(R.id.program_name);
        tv.setText("");

        ImageView icon = (ImageView) findViewById(R.id.hd_icon);
        icon.setVisibility(View.INVISIBLE);

        icon = (ImageView) findViewById(R.id.premiere_repeat_icon);
        icon.setVisibility(View.INVISIBLE);

        icon = (ImageView) findViewById(R.id.rec_icon);
        icon.setVisibility(View.INVISIBLE);

        tv = (TextView) findViewById(R.id.program_desc_line_1);
        tv.setText("");

        tv = (TextView) findViewById(R.id.program_desc_line_2);
        tv.setText("");

        tv = (TextView) findViewById(R.id.program_desc_line_3);
        tv.setText("");

        tv = (TextView) findViewById(R.id.description_text);
        tv.setText("");

        ImageView tvi = (ImageView) findViewById(R.id.description_image);
        tvi.setVisibility(View.INVISIBLE);
    }

	/**
	 * Current request. The request methods and the UI-thread handlers set it, onStatus resets it
	 * on the calling thread, and onData reads it on arrival.
	 */
	RequestState state;
}
