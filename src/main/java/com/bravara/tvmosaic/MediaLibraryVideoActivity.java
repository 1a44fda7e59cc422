/*
 * Shows the details of one video entry, received as XML in the "video_item" intent extra, and lets
 * the user choose to play it. onCreate clears every view, deserializes the entry, and then calls
 * updateViews. updateViews either fills the header (populateDetails), the HTML description
 * (populateDescription) and the play button (initViews), or clears everything again when there is
 * no entry. Pressing play writes the entry back into the same extra and finishes with RESULT_OK.
 * Back finishes with RESULT_CANCELED, which is also the result set during creation. The
 * hasThumbnail flag, set in updateViews, decides whether populateDescription wraps the text around
 * the thumbnail image.
 */
package com.bravara.tvmosaic;

import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.VideoEntry;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.Locale;

public class MediaLibraryVideoActivity extends BaseActivity implements View.OnFocusChangeListener, Refreshable {
    private static final String TAG = "MediaVideoActivity";
    /**
     * Null when the extra could not be deserialized; populateDetails checks for null, while
     * populateDescription dereferences it directly and is reached from updateViews only after a
     * null check.
     */
    private VideoEntry videoItem = null;
    /**
     * Set by updateViews from whether the entry has a non-empty image path, before
     * populateDescription reads it to pick the indented or the plain text layout.
     */
    boolean hasThumbnail = false;

    /**
     * Writes the entry into the activity's own intent so that the result data carries it; when the
     * entry is null, the intent keeps whatever "video_item" value it arrived with.
     */
    private void returnVideoItem() {
        if (videoItem != null) {
            String videoItemString = XmlSerializer.toXml(videoItem);
            getIntent().putExtra("video_item", videoItemString);
        }
        finishWithResult(RESULT_OK);
    }

    /**
     * Attached to the play button in initViews.
     */
    View.OnClickListener onPlayClick  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnVideoItem();
        }
    };

    String[] sizeUnits;

    /**
     * Human-readable size; units must hold exactly seven entries, index 0 for bytes and 1..6 for
     * the larger units, or a RuntimeException is thrown.
     */
    public static String formatSize(long bytes, String[] units) {
        if (units.length != 7) {
            throw new RuntimeException("param error");
        }
        // Binary steps of 1024; anything below one step is printed as a whole number with
        // units[0].
        long base = 1024;
        if (bytes < base) {
            return bytes + " " + units[0];
        }
        // Each unit step covers 10 bits
        int exp = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
        double res = (double) bytes / (1L << (exp * 10));
        // Since bytes is at least 1024 here, exp is at least 1 and units[exp] supplies the prefix.
        // The decimal separator follows the device locale.
        return String.format(Locale.getDefault(), "%.1f %sB", res, exp < 1 ? "" : units[exp]);
    }


    /**
     * Passes the activity's own intent as the result data, so any extra added by returnVideoItem
     * reaches the caller.
     */
    private void finishWithResult(int resultCode) {
        setResult(resultCode, getIntent());
        finish();
    }

    protected void populateDetails() {
        TextView tv = (TextView)findViewById(R.id.program_name);
        // The title falls back to a translated "no info" text when either the entry or its name is
        // null; the other header views keep the state clearViews gave them.
        tv.setText(videoItem == null || videoItem.videoInfo.name == null ? settings.translate(ResourceKeys.NoProgInfoAvailable) : videoItem.videoInfo.name );

        if(videoItem == null)
            return;

        //HD
        final ImageView hdIcon = (ImageView )findViewById(R.id.hd_icon);
        // INVISIBLE rather than GONE keeps the icon's space, so the neighbouring header views do
        // not shift.
        hdIcon.setVisibility(videoItem.videoInfo.hdtv ? View.VISIBLE : View.INVISIBLE);

        ImageView repeatPremiereIcon = (ImageView)findViewById(R.id.premiere_repeat_icon);
        // When both flags are set, the repeat icon wins over the premiere icon.
        if(videoItem.videoInfo.repeat || videoItem.videoInfo.premiere) {
            repeatPremiereIcon.setImageResource(videoItem.videoInfo.repeat ? R.drawable.tvm_icon_repeat : R.drawable.tvm_icon_premiere);
            repeatPremiereIcon.setVisibility(View.VISIBLE);
        }
        else
            repeatPremiereIcon.setVisibility(View.INVISIBLE);
        //genre
        View view = findViewById(R.id.genre_dot);
        if(AppPaths.hasGenre(videoItem.videoInfo)) {
            view.setVisibility(View.VISIBLE);
            // The dot's background must be a GradientDrawable or this cast throws; getGenreColor
            // supplies a color resource id, which ContextCompat resolves to a color.
            GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
            gradientDrawable.setColor(ContextCompat.getColor(context, AppPaths.getGenreColor(videoItem.videoInfo)));
        } else
        view.setVisibility(View.INVISIBLE);

        //description line 1
        String desc = "";
        String descLine1 = videoItem.videoInfo.subname == null ? "" : videoItem.videoInfo.subname;
        String descRightLine1 = "";
        // Zero season or episode numbers are left out. For season 2 and episode 5 this builds the
        // translated "Season 2, Episode 5"; for episode 5 alone, just "Episode 5".
        if(videoItem.videoInfo.seasonNum != 0)
            descRightLine1 += String.format( "%s %d", settings.translate(ResourceKeys.Season), videoItem.videoInfo.seasonNum);

        if(videoItem.videoInfo.episodeNum != 0) {
            if(videoItem.videoInfo.seasonNum != 0) {
                descRightLine1 += ", ";
            }
            descRightLine1 += String.format( "%s %d", settings.translate(ResourceKeys.Episode), videoItem.videoInfo.episodeNum);
        }
        // The subtitle and the season/episode text are joined by "  |  " only when both are
        // present, e.g. "Pilot  |  Season 2, Episode 5".
        desc += descLine1;
        if(desc.isEmpty()) {
            desc += descRightLine1;
        }
        else if(!descRightLine1.isEmpty()) {
            desc += "  |  ";
            desc += descRightLine1;
        }
        view = findViewById(R.id.program_desc_line_1);
        ((TextView)view).setText(desc);

        //length
        int min = (int)(videoItem.videoInfo.duration / 60.0);
        String descLine2 = min > 0 ? String.format(Locale.getDefault(), "%s %d %s", settings.translate(ResourceKeys.Duration), min, settings.translate(ResourceKeys.Minute)) : "";
        view = findViewById(R.id.program_desc_line_2);
        ((TextView)view).setText(descLine2);

        //genres
        String descLine3 = videoItem.videoInfo.categories == null || videoItem.videoInfo.categories.equals("") ? "" : videoItem.videoInfo.categories.replace("/",", ");
        view = findViewById(R.id.program_desc_line_3);
        ((TextView)view).setText(descLine3);
    }

    /**
     * Builds one HTML string from the plot and the metadata lines, then either sets it plainly or
     * lays it out around the thumbnail in two passes: a margin first, then spans after layout.
     */
    protected void populateDescription() {
        final TextView textView = (TextView) findViewById(R.id.description_text);

        String descXml = new String();

        if (videoItem.videoInfo.shortDesc != null && !videoItem.videoInfo.shortDesc.equals("")) {
            // Plot
            descXml += videoItem.videoInfo.shortDesc;
        }

        // Additional metadata
        String metaXml = new String();

        // Because metaXml starts non-empty, appendLine always prefixes a newline. Together with
        // the newline added after each entry, this puts two breaks between entries and a blank
        // line between the plot and the first entry.
        metaXml += "\n";
        if (videoItem.videoInfo.actors != null && !videoItem.videoInfo.actors.isEmpty()) {
            metaXml = appendLine(metaXml, ResourceKeys.ActorsHeader, videoItem.videoInfo.actors);
            metaXml += "\n";
        }
        if (videoItem.videoInfo.guests != null && !videoItem.videoInfo.guests.isEmpty()) {
            metaXml = appendLine(metaXml, ResourceKeys.GuestsHeader, videoItem.videoInfo.guests);
            metaXml += "\n";
        }
        if (videoItem.videoInfo.directors != null && !videoItem.videoInfo.directors.isEmpty()) {
            metaXml = appendLine(metaXml, ResourceKeys.DirectorsHeader, videoItem.videoInfo.directors);
            metaXml += "\n";
        }
        if (videoItem.videoInfo.producers != null && !videoItem.videoInfo.producers.isEmpty()) {
            metaXml = appendLine(metaXml, ResourceKeys.ProducersHeader, videoItem.videoInfo.producers);
            metaXml += "\n";
        }
        if (videoItem.videoInfo.writers != null && !videoItem.videoInfo.writers.isEmpty()) {
            metaXml = appendLine(metaXml, ResourceKeys.WritersHeader, videoItem.videoInfo.writers);
            metaXml += "\n";
        }
        if (videoItem.videoInfo.year > 0) {
            String value = String.format(Locale.getDefault(), "%d", videoItem.videoInfo.year);
            metaXml = appendLine(metaXml, ResourceKeys.YearHeader, value);
        }

        // fromHtml ignores plain newlines, so turn them into <br />
        final String descXmlWrapped = descXml.toString().replace("\n", "<br />");
        final String metaXmlWrapped = metaXml.toString().replace("\n", "<br />");

        final ImageView thumbView = (ImageView) findViewById(R.id.description_image);
        if (hasThumbnail) {
            thumbView.setVisibility(View.VISIBLE);

            // Get the size of the display
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // .. and measure the thumbnail against it
            thumbView.measure(size.x, size.y);

            if(thumbView.getMeasuredWidth() != 0 && thumbView.getMeasuredHeight() != 0) {
                // We want our text to be indented by width+margin when there's enough space
                final float indentRight = getResources().getDimension(R.dimen.program_activity_thumb_margin);
                // Example: a 200 px wide, 300 px tall thumbnail with a 16 px margin gives an
                // indent of 216 px, and (300 + 16) / 40 px font spacing gives 7 lines after
                // truncation.
                final int indentRightPx =(int) (thumbView.getMeasuredWidth() + indentRight);
                // Find number of lines for the thumbnail to match
                final int linesThumb =(int) ((thumbView.getMeasuredHeight() + indentRight) / textView.getPaint().getFontSpacing());

                // Indent the text area
                final RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
                // The margin narrows the text column for the first layout pass; the listener below
                // reads the line count from that narrowed layout.
                descParams.setMargins(indentRightPx, 0, 0, 0 );

                // Pass in the text as HTML
                textView.setText(Html.fromHtml(descXmlWrapped + metaXmlWrapped));

                ViewTreeObserver vto = textView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The text layout is only known after layout, so the indentation is finished here
                        TextView textView = (TextView) findViewById(R.id.description_text);
                        // This count comes from the layout made with the temporary margin, so it
                        // is the number of lines the text takes in the column beside the
                        // thumbnail.
                        final int linesText = textView.getLayout().getLineCount();

                        // Reset margins calculated for poster+indent
                        descParams.setMargins(0, 0, 0, 0);

                        // Indent the lines next to the thumbnail with a span instead
                        SpannableString strSpan = new SpannableString(Html.fromHtml(descXmlWrapped + metaXmlWrapped));
                        // When all the text fits beside the thumbnail, one IndentSpan built with
                        // the line count and indent covers the whole text.
                        if(linesText <= linesThumb) {
                            strSpan.setSpan(new IndentSpan(linesThumb, indentRightPx), 0, strSpan.length(), 0);
                            textView.setText(strSpan);
                        } else {
                            // substring until the line adjacent to the thumb
                            int indentEndOffset = textView.getLayout().getLineEnd(linesThumb - 1);
                            Spannable truncSpan = new SpannableStringBuilder(strSpan, 0, indentEndOffset);
                            truncSpan.setSpan(new IndentSpan(linesThumb, indentRightPx), 0, truncSpan.length(), 0);

                            // a newline separates the indented part from the unindented rest
                            Spannable newlineSpan = new SpannableStringBuilder(System.getProperty("line.separator"));
                            Spannable tailSpan = new SpannableStringBuilder(strSpan, indentEndOffset, strSpan.length());
                            tailSpan.setSpan(new IndentSpan(0,0), 0, tailSpan.length(), 0);

                            textView.setText(TextUtils.concat(truncSpan, newlineSpan, tailSpan));

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
                            // A rule value of 0 removes the RIGHT_OF anchor from the text view's
                            // layout parameters.
                            layoutParams.getRules()[RelativeLayout.RIGHT_OF] = 0;
                        }

                        // Detach myself from layout, we're done
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            } else {
                textView.setText(Html.fromHtml(descXmlWrapped + metaXmlWrapped));
            }
        } else {
            // GONE, unlike the INVISIBLE from clearViews, frees the image's space for the text.
            thumbView.setVisibility(View.GONE);
            textView.setText(Html.fromHtml(descXmlWrapped + metaXmlWrapped));
        }
    }

    /**
     * Returns s unchanged for a null or empty value; otherwise it adds a newline when s is
     * non-empty and then an italic translated header. For example, "Smith/Jones" under the actors
     * key becomes "<i>Actors:</i> Smith, Jones".
     */
    protected String appendLine(String s, String resourceKey, String value) {
        if (value != null && !value.equals("")) {
            String str = value.replace("/", ", ");

            if (!s.equals("")) {
                s += "\n";
            }

            s += String.format("<i>%s:</i> %s", settings.translate(resourceKey), str);
        }

        return s;
    }

    @Override
    public void refresh() {
        populateDescription();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        confirmExit = false;
        try {
            loadConfig();
            setContentView(R.layout.media_library_video_activity);
            // On non-tablet layouts the container padding shrinks to 30%, e.g. 40 px becomes 12
            // px.
            if(!DateTimeUtils.isTabletLayout(this)) {
                View guideLayout = findViewById(R.id.program_details_container);
                guideLayout.setPadding(
                        (int) (guideLayout.getPaddingLeft() * 0.3),
                        (int) (guideLayout.getPaddingTop() * 0.3),
                        (int) (guideLayout.getPaddingRight() * 0.3),
                        (int) (guideLayout.getPaddingBottom() * 0.3)
                );
            }

            // Clearing first means a failed deserialization or setup still leaves blank views
            // rather than layout defaults.
            clearViews();

            try {
                String videoItemString = getIntent().getStringExtra("video_item");
                videoItem = (VideoEntry) XmlSerializer.fromXml(videoItemString, VideoEntry.class);
            } catch (Exception e1) {
                // On failure the entry is null, so updateViews falls back to clearViews.
                Log.e(TAG, "Eror, deserializing videoitem", e1);
                videoItem =  null;
            }
            updateViews();

            // Default result for any exit other than play, which overrides it with RESULT_OK.
            setResult(RESULT_CANCELED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        // Only ACTION_DOWN events reach the back check; back finishes with RESULT_CANCELED, and
        // false is still returned for every down event.
        if (action != KeyEvent.ACTION_DOWN) return true;
        if (KeyHelper.isBackKey(keyCode, event)) {
            finishWithResult(RESULT_CANCELED);
        }
        return false;
    }

    protected void initViews() {
        View layout = findViewById(R.id.content_layout);
        // Left and right D-pad presses on the content area move focus to the play button; key-up
        // events are reported as consumed.
        layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                    return true;
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                        keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    findViewById(R.id.play_button).requestFocus();
                    consumed = true;
                }
                return consumed;
            }
        });
        View btn = findViewById(R.id.play_button);

        ((TextView) btn.findViewById(R.id.title)).setText(settings.translate(ResourceKeys.PlayButtonTitle));
        ImageView icon = (ImageView) btn.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.tvm_icon_play);
        btn.setOnClickListener(onPlayClick);

        // clearViews hides the button with GONE, so it is shown, enabled and focused again here.
        btn.setVisibility(View.VISIBLE);
        btn.setEnabled(true);
        btn.requestFocus();
    }

    /**
     * Empty state: texts blank, icons and image INVISIBLE, play button GONE.
     */
    protected void clearViews() {
        View view = findViewById(R.id.program_name);
        ((TextView)view).setText("");


        //HD
        final ImageView hdIcon = (ImageView )findViewById(R.id.hd_icon);
        hdIcon.setVisibility(View.INVISIBLE);

        ImageView repeatPremiereIcon = (ImageView)findViewById(R.id.premiere_repeat_icon);
        repeatPremiereIcon.setVisibility(View.INVISIBLE);


        view = findViewById(R.id.genre_dot);
        view.setVisibility(View.INVISIBLE);

        view = findViewById(R.id.program_desc_line_1);
        ((TextView)view).setText("");

        view = findViewById(R.id.program_desc_line_2);
        ((TextView)view).setText("");

        view = findViewById(R.id.program_desc_line_3);
        ((TextView)view).setText("");

        view = findViewById(R.id.description_text);
        ((TextView)view).setText("");

        view = findViewById(R.id.description_image);
        view.setVisibility(View.INVISIBLE);

        view = findViewById(R.id.play_button);
        view.setVisibility(View.GONE);
    }

    protected void updateViews() {
        if (videoItem != null) {
            ImageView image = (ImageView) findViewById(R.id.description_image);

            // hasThumbnail must be set before populateDescription runs, because that method reads
            // it to choose its layout.
            hasThumbnail = videoItem.videoInfo.image != null && !videoItem.videoInfo.image.equals("");
            if (hasThumbnail) {
                // ImageLoader is started before the description is laid out.
                new ImageLoader(this, this, videoItem.videoInfo.image, (ImageView) findViewById(R.id.description_image), null).start();
            }

            populateDetails();
            populateDescription();
            initViews();
        } else {
            clearViews();
        }
    }
}
