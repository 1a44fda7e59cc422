/*
 * Draws one channel's row of the programme guide as a horizontal strip of blocks, one per
 * programme plus filler blocks for uncovered time, and moves the D-pad selection within it and to
 * neighbouring rows. EPG data enters through setPrograms or updatePrograms, becomes ProgramBlocks
 * placed in pixels by TimelineScale.timeToDp, is padded by fillGaps and sorted by left edge, and
 * then feeds slotIndex. onDraw uses computeVisibleRange over slotIndex to draw only the blocks on
 * screen. The selected block and channel indices live on the activity and are shared by all rows,
 * while findHit and computeVisibleRange each hand back one reused result object.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.EpgResponse;
import com.bravara.dvblink_common.Program2;
import com.bravara.dvblink_common.RecommendedChannel;
import com.bravara.dvblink_common.RecommendedProgram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * A focusable View that acts as its own focus and key listener; it keeps blocks ordered by left
 * edge so index order matches screen order.
 */
public class GuideRow extends View implements View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * Bucket size of slotIndex keys, in the same units as block left and right.
     */
    final int slotWidth = 10;

    /**
     * One drawn cell: its pixel span, the programme it shows, and its focus flag used in drawing.
     * isGap starts true and only the programme constructor clears it.
     */
    protected class ProgramBlock {
        public int left;
        public int right;
        public boolean isGap = true;
        public boolean hasGenreBar = true;
        public boolean highlighted;
        private boolean focused = false;

        Program2 program;

        public int genreColor;
        public String timeText;

        /**
         * Builds a gap block for [startTime, endTime); the placeholder program has no programId,
         * so findHit skips it.
         */
        public ProgramBlock(Context context, long startTime, long endTime, int left, int right) {
            isGap = true;
            this.left = left;
            this.right = right;
            program = new Program2();
            program.startTime = startTime;
            program.duration = (int)(endTime - startTime);
            // Gap blocks show a translated no-information label in place of a programme title.
            program.name = activity.settings.translate(ResourceKeys.NoProgInfoAvailable);
        }

        public ProgramBlock(Context context, Program2 item, int left, int right) {
            this.left = left;
            this.right = right;
            // A null item gives a gap spanning the whole timeline, but it keeps the left and right
            // passed in, which setPrograms computes from the same timeline times.
            if ( item != null ) {
                isGap = false;
                program = item;
                hasGenreBar = AppPaths.hasGenre(item);
                genreColor = ContextCompat.getColor(getContext(), AppPaths.getGenreColor(item));
                // The time range is formatted once here and later reused as the first part of the
                // bottom text line.
                timeText = String.format("%s - %s",
                        DateTimeUtils.formatTime(activity, item.startTime),
                        DateTimeUtils.formatTime(activity, item.startTime + item.duration));
            } else {
                isGap = true;
                long startTime = TimelineScale.getStartTime();
                long endTime = TimelineScale.getEndTime();
                program = new Program2();
                program.startTime = startTime;
                program.duration = (int)(endTime - startTime);
                program.name = activity.settings.translate(ResourceKeys.NoProgInfoAvailable);
            }

        }

        public void setHighlighted(boolean value) {
            this.highlighted = value;
        }

        public boolean isFocused() {
            return focused;
        }

        public void setFocused(boolean value) {
            focused = value;
        }
    }

    /**
     * Finds the block in another row under the horizontal midpoint of the visible part of a block
     * in this row. Example: block 100..500 with the visible area 300..1260 gives 300..500 and
     * midpoint 400. Returns -1 when no target block contains it.
     */
    protected int findOverlapIndex(GuideRow to, int fromIndex) {
        int result = -1;
        Rect rect = new Rect();
        // The clip comes from this row's visible rectangle, so a block partly scrolled off screen
        // is matched by its on-screen part.
        getLocalVisibleRect(rect);

        ProgramBlock from = blocks.get(fromIndex);
        int left = Math.max(from.left, rect.left);
        int right = Math.min(from.right, rect.right);

        int mid = left + (right - left) / 2;

        // Edges are inclusive and the scan stops at the first hit, so a midpoint on a shared edge
        // picks the earlier block.
        for ( int i = 0; i < to.blocks.size(); ++i ) {
            ProgramBlock b = to.blocks.get(i);
            if ( mid >= b.left && mid <= b.right ) {
                result = i;
                break;
            }
        }
        return result;
    }

    public String channelId;

    /**
     * Program and gap blocks together; once setPrograms or updatePrograms has returned they are
     * sorted by left.
     */
    ArrayList<ProgramBlock> blocks;
    Context context;
    GuideActivity activity;

    float separatorWidth;
    int genreBarWidth;
    int verticalPadding;
    int horizontalPadding;

    /**
     * Paints and rectangles are shared scratch objects reused by every draw call to avoid
     * allocating in onDraw.
     */
    Paint paint = new Paint();
    Rect textRect = new Rect();
    Rect barRect = new Rect();
    Rect clipBounds = new Rect();
    Rect cellRect = new Rect();
    TextPaint textPaint = new TextPaint();
    /**
     * Recommended programmes keyed by event id; drawing and the select key look them up by a
     * block's programId.
     */
    HashMap<String, RecommendedProgram> recommendations = new HashMap<>();

    /**
     * Maps each slot position (multiple of slotWidth) to the last block index covering it, so
     * the visible range can be found without scanning all blocks.
     */
    Hashtable<Integer, Integer> slotIndex;

    /**
     * Sets up listeners only and leaves blocks, slotIndex, activity and context unset, so drawing,
     * keys and EPG methods need the four-argument constructor.
     */
    public GuideRow(Context context) {
        super(context);
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
        setFocusable(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public GuideRow(Context context, GuideActivity activity, String channelId, EpgResponse epg) {
        super(context);
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
        setFocusable(true);
        setBackgroundColor(Color.TRANSPARENT);

        // context must be set before setPrograms, because timeToDp receives it to turn times into
        // positions.
        this.context = context;
        this.activity = activity;
        // These sizes are read once and used by the drawing methods for borders, the genre bar and
        // cell insets.
        separatorWidth = getContext().getResources().getDimension(R.dimen.separator_width);
        genreBarWidth = getContext().getResources().getDimensionPixelSize(R.dimen.guide_genre_bar_width);
        verticalPadding =  getContext().getResources().getDimensionPixelSize(R.dimen.channel_contents_top_bottom_offs);
        horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.channel_contents_left_right_offs);

        this.channelId = channelId;
        blocks = new ArrayList<>();
        slotIndex = new Hashtable<>();

        setPrograms(epg);
    }

    /**
     * Returns -1 for an empty row; otherwise the first block's start, which after sorting by left
     * is the earliest.
     */
    public long getStartTime() {
        return blocks.size() == 0 ? -1 : blocks.get(0).program.startTime;
    }

    class ItemHit {
        public int index;
        public ProgramBlock block;
    };

    /**
     * findHit returns this single instance, so its index and block stay valid only until the next
     * findHit call.
     */
    final ItemHit itemHit = new ItemHit();

    /**
     * Linear search by programId; blocks without an id (gaps) are skipped.
     */
    protected ItemHit findHit(Program2 item) {
        ItemHit result = null;

        for (int i = 0; i < blocks.size(); i++) {
            ProgramBlock block = blocks.get(i);

            //blocks without an id cannot be matched
            if ( block.program.programId == null )
                continue;

            if (block.program.programId.equals(item.programId)) {
                // Every match refills the shared itemHit. Callers such as updatePrograms read it
                // at once, before the next lookup overwrites it.
                result = itemHit;
                result.index = i;
                result.block = block;
                break;
            }
        }

        return result;
    }

    class VisibleRange {
        public int startIndex;
        public int count;
    }

    /**
     * Shared result of computeVisibleRange; onDraw and blockAtPosition read it right after the
     * call.
     */
    VisibleRange visibleRange = new VisibleRange();

    /**
     * Assumes blocks is non-empty, sorted by left, and slotIndex is current. Positions are rounded
     * to slots: left rounds down, right rounds up one slot, e.g. with slotWidth 10, left 37 and
     * right 83 look up slots 30 and 90.
     */
    protected VisibleRange computeVisibleRange(int left, int right) {
        int startIndex = -1;
        int endIndex = -1;
        int count = 0;

        // A left edge before the first block starts at index 0 without consulting slotIndex.
        if ( left <= blocks.get(0).left )
            startIndex = 0;
        else {
            // Rounding down to a slot finds the last block covering that slot. Positions with no
            // slot key leave startIndex at -1.
            int leftSlot = left - left % slotWidth;
            Integer idx = slotIndex.get(leftSlot);
            if (idx != null) {
                startIndex = idx;
            }
        }

        // A right edge past the last block ends at the last index.
        if ( right >= blocks.get(blocks.size()-1).right ) {
            endIndex = blocks.size() - 1;
        } else {
            // The extra slotWidth rounds up, so a block that starts between the last full slot and
            // the right edge is still counted.
            int rightSlot = right - right % slotWidth + slotWidth;
            Integer idx = slotIndex.get(rightSlot);
            if (idx != null) {
                endIndex = idx;
            }
        }

        // If either end was not found, the range is empty: startIndex -1 and count 0. onDraw then
        // computes a loop limit of -1 and draws nothing.
        if ( startIndex != -1 && endIndex != -1 ) {
            count = endIndex - startIndex + 1;
        } else {
            startIndex = -1;
        }

        visibleRange.startIndex = startIndex;
        visibleRange.count = count;

        return visibleRange;
    }

    /**
     * Looks up the block at a position using a zero-width range, and returns null for gaps or
     * positions with no slot entry.
     */
    public ProgramBlock blockAtPosition(int leftPos) {
        VisibleRange visibleRange = computeVisibleRange(leftPos, leftPos);
        if (visibleRange.startIndex != -1) {
            ProgramBlock block = blocks.get(visibleRange.startIndex);
            if (!block.isGap) {
                return block;
            }
        }
        return null;
    }

    /**
     * Linear scan by time with both ends inclusive; at a boundary the earlier block wins because
     * the scan stops at the first match. Returns null if no block covers the time.
     */
    public ProgramBlock blockAtTime(long startTime) {
        ProgramBlock hit = null;
        for (int i = 0; i < blocks.size(); i++) {
            ProgramBlock block = blocks.get(i);
            if (block.program.startTime <= startTime && block.program.startTime + block.program.duration >= startTime) {
                hit = block;
                break;
            }
        }
        return hit;
    }

    /**
     * Adds to blocks and slotIndex without clearing them; the constructor calls it with both still
     * empty.
     */
    public void setPrograms(EpgResponse epg) {
        // With no programmes, the row is one gap block from the timeline start to its end.
        // fillGaps then adds nothing, since that block already spans the whole timeline.
        if ( epg == null || epg.programCount()==0 ) {
            long startOffset = TimelineScale.getStartTime();
            long endOffset = TimelineScale.getEndTime();
            int left = TimelineScale.timeToDp(context, startOffset);
            int right = TimelineScale.timeToDp(context, endOffset);
            blocks.add(new ProgramBlock(context, null, left, right));
        } else {
            // Sorts the response's own list in place by start time before blocks are built from
            // it.
            Collections.sort(epg.getXStream(), new Comparator<Program2>() {
                public int compareStart(Program2 a, Program2 b) {
                    return (int) (a.startTime - b.startTime);
                }

                @Override
                public int compare(Program2 o1, Program2 o2) {
                    return compareStart(o1, o2);
                }
            });

            for (Program2 item : epg.getXStream()) {
                long startOffset = item.startTime;
                long endOffset = item.startTime + item.duration;
                int left = TimelineScale.timeToDp(context, startOffset);
                int right = TimelineScale.timeToDp(context, endOffset);
                blocks.add(new ProgramBlock(context, item, left, right));
            }
        }

        // fillGaps leaves blocks sorted by left, which the slot index built below depends on.
        fillGaps();
        invalidate();

        // Indexes each slot position that falls inside a block. Example with slotWidth 10: left 37
        // and right 83 store slots 40 through 80 for that block. A later block overwrites a shared
        // slot, so each key keeps the highest index covering it.
        for (int k = 0; k < blocks.size(); k++) {
            int leftSlot = blocks.get(k).left - blocks.get(k).left % slotWidth;
            int rightSlot = blocks.get(k).right - blocks.get(k).right % slotWidth;
            for (int j = leftSlot; j <= rightSlot; j += slotWidth) {
                // Without this check the rounded-down left slot, 30 in that example, would point
                // at a block that starts after it.
                if (j >= blocks.get(k).left && j <= blocks.get(k).right) {
                    slotIndex.put(j, k);
                }
            }
        }
    }

    /**
     * Draws a gap cell: separator borders, a background inset by the paddings, and the
     * no-information text centred vertically.
     */
    protected void drawEmptyBlock(ProgramBlock block, Canvas canvas) {
        //draw borders
        barRect.set(block.left, 0, block.right, getHeight() - 1);
        paint.setAntiAlias(false);

        // Separator borders are drawn only outside recommendation mode; in that mode the block is
        // dimmed instead.
        if ( !isRecommendationMode() ) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(separatorWidth);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.guide_separator));
            canvas.drawLine(block.left, 0, block.right, 0, paint);
            canvas.drawLine(block.right, 0, block.right, getHeight() - 1, paint);
            canvas.drawLine(block.left, getHeight() - 1, block.right, getHeight() - 1, paint);
            canvas.drawLine(block.left, 0, block.left, getHeight() - 1, paint);
        }

        //draw background
        //properly handle offsets
        cellRect.set(
                barRect.left + horizontalPadding,
                barRect.top + verticalPadding,
                barRect.right - horizontalPadding,
                barRect.bottom - verticalPadding);

        // save and restore keep the cell clip from reaching later blocks and the overlay drawn
        // after restore.
        canvas.save();
        canvas.clipRect(cellRect);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        if (block.isFocused()) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.guide_bar_bkg_selected));
        } else {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.guide_bar_bkg));
        }

        canvas.drawRect(cellRect, paint);

        getLocalVisibleRect(clipBounds);
        // The text starts at whichever is further right, the cell or the visible edge, so the
        // label stays on screen while a long block is scrolled partly out of view.
        int left = Math.max(cellRect.left, clipBounds.left) + genreBarWidth;
        int right = cellRect.right - genreBarWidth;

        textRect.set(left, cellRect.top, right, cellRect.bottom);

        canvas.clipRect(cellRect);

        paint.setAntiAlias(true);
        paint.setTypeface(FontManager.getInstance(getContext()).getRegular());;
        paint.setStyle(Paint.Style.FILL);;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.guide_bar_no_epg_text));
        paint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.guide_bar_text_size_mid));

        float wordWidth = textRect.width();

        textPaint.set(paint);
        CharSequence fixedName = TextUtils.ellipsize(block.program.name, textPaint, wordWidth, TextUtils.TruncateAt.END);

        String titleTxt = fixedName.toString();
        float textSize = paint.getTextSize();

        // Baseline = bottom minus half of the spare height; e.g. height 60 and text size 20 put it
        // 20 above the bottom, roughly centring the glyphs.
        canvas.drawText(
                titleTxt,
                textRect.left,
                textRect.bottom - ((float) textRect.height() - textSize) / 2f,
                paint);

        canvas.restore();

        // Drawn after restore, so the translucent overlay covers the full bar, padding included.
        if ( isRecommendationMode() ) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.new_primary_translucent));
            canvas.drawRect(barRect, paint);
        }
    }

    /**
     * Sets the flag on the first block with a matching id only; gaps have no id and never match.
     * It does not call invalidate.
     */
    public void setHighlightById(String id, boolean set) {
        for (int i = 0; i < blocks.size(); i++) {
            ProgramBlock block = blocks.get(i);
            if ( block.program.programId != null && block.program.programId.equals(id) ) {
                block.setHighlighted(set);
                break;
            }
        }
    }

    /**
     * End of the last block by left order, or -1 when there are no blocks.
     */
    public long getEndTime() {
        return blocks.size() == 0 ? -1 : blocks.get(blocks.size() - 1).program.startTime + blocks.get(blocks.size() - 1).program.duration;
    }

    /**
     * Merges new EPG data into existing blocks by programId, adds unknown programmes, and rebuilds
     * gaps and the slot index. A null or empty response leaves the row unchanged.
     */
    public void updatePrograms(EpgResponse epg) {
        if (epg == null || epg.programCount() == 0)
            return;

        //drop gap blocks, they are rebuilt by fillGaps
        for ( int i = 0; i < blocks.size(); ++i ) {
            // Gaps are removed first because the merged programmes can close or open gaps, and
            // fillGaps rebuilds them from scratch.
            ProgramBlock block = blocks.get(i);
            if ( block.isGap ) {
                blocks.remove(i);
                i--;
                if ( i < 0 )
                    i = 0;
            }
        }

        for (Program2 program : epg.getXStream()) {
            long startOffset = program.startTime;
            long endOffset = program.startTime + program.duration;

            // Each lookup overwrites the shared itemHit, so hit is used fully inside this
            // iteration.
            ItemHit hit = findHit(program);
            if (hit != null) {
                //check if time constraints have changed
                if ( startOffset != hit.block.program.startTime || endOffset != (hit.block.program.startTime + hit.block.program.duration) ) {
                    // A changed programme takes the union of its old and new times. Example:
                    // stored 10:00-11:00 and incoming 10:30-11:30 become 10:00-11:30, so the block
                    // only grows.
                    long newStart = Math.min(startOffset, hit.block.program.startTime);
                    long newEnd = Math.max(endOffset, hit.block.program.startTime + hit.block.program.duration);
                    int left = TimelineScale.timeToDp(context, newStart);
                    int right = TimelineScale.timeToDp(context, newEnd);
                    // The merged times are written into the incoming Program2, which replaces the
                    // block's programme below.
                    program.startTime = newStart;
                    program.duration = (int)(newEnd - newStart);
                    hit.block.left = left;
                    hit.block.right = right;
                    hit.block.timeText = String.format("%s - %s",
                            DateTimeUtils.formatTime(activity, newStart),
                            DateTimeUtils.formatTime(activity, newEnd));
                }

                // The block takes on the new Program2, which carries the merged times;
                // genreColor keeps its old value.
                hit.block.program = program;

                blocks.set(hit.index, hit.block);

            } else {
                int left = TimelineScale.timeToDp(context, startOffset);
                int right = TimelineScale.timeToDp(context, endOffset);
                // New programmes are appended for now; the sort below puts them in start-time
                // order.
                blocks.add(new ProgramBlock(context, program, left, right));
            }
        }

        // Sorting by start time places programmes before fillGaps, which compares neighbours and
        // then re-sorts everything by left.
        Collections.sort(blocks, new Comparator<ProgramBlock>() {
            public int compareStart(ProgramBlock a, ProgramBlock b) {
                return (int) (a.program.startTime - b.program.startTime);
            }

            @Override
            public int compare(ProgramBlock o1, ProgramBlock o2) {
                return compareStart(o1, o2);
            }
        });

        fillGaps();

        invalidate();

        // The old slot entries are cleared because block indices shift after the removals,
        // insertions and sort above.
        slotIndex.clear();

        for (int k = 0; k < blocks.size(); k++) {
            int leftSlot = blocks.get(k).left - blocks.get(k).left % slotWidth;
            int rightSlot = blocks.get(k).right - blocks.get(k).right % slotWidth;
            for (int j = leftSlot; j <= rightSlot; j += slotWidth) {
                if (j >= blocks.get(k).left && j <= blocks.get(k).right) {
                    slotIndex.put(j, k);
                }
            }
        }
    }

    /**
     * Draws a programme cell: borders, background, a line splitting the cell in half, an optional
     * genre bar, the title in the top half, and the time, episode and season text plus record and
     * HD icons in the bottom half.
     */
    protected void drawProgramBlock(ProgramBlock block, Canvas canvas) {
        int genreBrushOffset = 0;
        //draw borders
        barRect.set(block.left, 0, block.right, getHeight() - 1);
        paint.setAntiAlias(false);

        if ( !isRecommendationMode() ) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(separatorWidth);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.guide_separator));
            canvas.drawLine(block.left, 0, block.right, 0, paint);
            canvas.drawLine(block.right, 0, block.right, getHeight() - 1, paint);
            canvas.drawLine(block.left, getHeight() - 1, block.right, getHeight() - 1, paint);
            canvas.drawLine(block.left, 0, block.left, getHeight() - 1, paint);
        }

        //draw background
        //properly handle offsets
        cellRect.set(
                barRect.left + horizontalPadding,
                barRect.top + verticalPadding,
                barRect.right - horizontalPadding,
                barRect.bottom - verticalPadding);

        canvas.save();
        canvas.clipRect(cellRect);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (block.isFocused()) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.guide_bar_bkg_selected));
        } else {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.guide_bar_bkg));
        }
        canvas.drawRect(cellRect, paint);

        // The horizontal line at half the bar height separates the title half from the time half.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.guide_separator));
        canvas.drawLine(cellRect.left, barRect.height() / 2, cellRect.right, barRect.height() / 2, paint);

        //draw genre brush
        if (block.hasGenreBar && isGenreBarEnabled()) {
            // The genre bar fills the leftmost genreBarWidth of the cell; clipBounds is reused
            // here as a scratch rectangle.
            clipBounds.set(cellRect.left, cellRect.top, cellRect.left + genreBarWidth, cellRect.bottom);

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(block.genreColor);
            canvas.drawRect(clipBounds, paint);

            genreBrushOffset = genreBarWidth;
        }

        //draw title and time

        getLocalVisibleRect(clipBounds);
        // The text keeps a genreBarWidth margin even without a genre bar, and moves right by a
        // further bar width when one is drawn.
        int left = Math.max(cellRect.left, clipBounds.left) + genreBarWidth + genreBrushOffset;
        int right = cellRect.right - genreBarWidth;

        textRect.set(left, cellRect.top, right, cellRect.bottom);

        // This clip is added inside the cell clip from save, so text and icons cannot spill into
        // the genre bar or beyond the cell.
        canvas.clipRect(textRect);

        int textColor;
        float titleSize;
        float timeSize;

        // A focused block uses one step larger text sizes and the selected text colour.
        if (block.isFocused()) {
            textColor = ContextCompat.getColor(getContext(), R.color.guide_bar_text_selected);
            titleSize = getContext().getResources().getDimensionPixelSize(R.dimen.guide_bar_text_size_large);
            timeSize = getContext().getResources().getDimensionPixelSize(R.dimen.guide_bar_text_size_mid);
        } else {
            textColor = ContextCompat.getColor(getContext(), R.color.guide_bar_text);
            titleSize = getContext().getResources().getDimensionPixelSize(R.dimen.guide_bar_text_size_mid);
            timeSize = getContext().getResources().getDimensionPixelSize(R.dimen.guide_bar_text_size_small);
        }

        paint.setAntiAlias(true);
        paint.setTypeface(FontManager.getInstance(getContext()).getBold());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(titleSize);

        if (block.program.name != null) {
            textPaint.set(paint);

            float wordWidth = textRect.width();
            CharSequence fixedName = TextUtils.ellipsize(block.program.name, textPaint, wordWidth, TextUtils.TruncateAt.END);
            String titleTxt = fixedName.toString();

            float textSize = paint.getTextSize();
            // Baseline sits in the top half: top + size + (half height - size) / 2. Example:
            // height 80 and size 20 give top + 30.
            canvas.drawText(
                    titleTxt,
                    textRect.left,
                    textRect.top + textSize + (textRect.height() / 2 - textSize) / 2f,
                    paint);
        }

        //time range with episode and season
        String timeTxt = block.timeText;

        // Appends "E" and "S" numbers when non-zero. Episode 3 and season 2 turn the time line
        // into the time text followed by " | E3S2".
        String episodeSeason = "";
        if (block.program.episodeNum != 0) {
            episodeSeason += String.format("E%d", block.program.episodeNum);
        }
        if (block.program.seasonNum != 0) {
            episodeSeason += String.format("S%d", block.program.seasonNum);
        }
        if (!episodeSeason.isEmpty()) {
            timeTxt += " | " + episodeSeason;
        }


        paint.setTypeface(FontManager.getInstance(getContext()).getRegular());
        paint.setTextSize(timeSize);

        // Icons are a quarter of the text area's height and keep the HD bitmap's aspect ratio.
        // Example: height 80 gives 20 pixels high; a 64x32 bitmap then gives 40 wide.
        int bmpHeight = (int)((double)textRect.height() * 0.25);
        int bmpWidth = (int)((double)bmpHeight / (double)activity.hdBitmap.getHeight() * (double)activity.hdBitmap.getWidth());

        int separator = getContext().getResources().getDimensionPixelSize(R.dimen.guide_bar_bmp_separator_width);

        // The same icon width is reserved for each icon that applies, and a separator only when
        // both are shown.
        int recWidth = block.program.record ? bmpWidth : 0;
        int hdWidth = block.program.hdtv ? bmpWidth : 0;

        // The time text is ellipsized to the width left of the icons, so the two never overlap.
        float wordWidth = textRect.width() - hdWidth - recWidth - (hdWidth != 0 && recWidth != 0 ? separator : 0);

        textPaint.set(paint);
        CharSequence fixedName = TextUtils.ellipsize(timeTxt, textPaint, wordWidth, TextUtils.TruncateAt.END);

        String timeVal = fixedName.toString();
        float textSize = paint.getTextSize();

        // Baseline sits in the bottom half, mirroring the title: bottom - (half height - size) /
        // 2.
        canvas.drawText(
                timeVal,
                textRect.left,
                textRect.top + textRect.height() - (textRect.height() / 2 - textSize) / 2f,
                paint);

        paint.setAntiAlias(false);

        // Icons sit at the right edge of the text area, vertically centred in the bottom half of
        // the cell.
        if ( hdWidth > 0 || recWidth > 0 ) {

            Bitmap bitmap = null;

            // If record is true, one of the three record bitmaps is always chosen, so bitmap is
            // never null when drawn.
            if ( recWidth > 0 ) {
                // The checks run in priority order: conflict over series over single recording.
                if ( block.program.recordConflict )
                    bitmap = activity.recConflictBitmap;
                else if ( block.program.record && block.program.repeatRecord )
                    bitmap = activity.recSeriesBitmap;
                else if ( block.program.record )
                    bitmap = activity.recBitmap;
            }

            clipBounds.set(
                    textRect.right - bmpWidth,
                    barRect.height()/2 + (cellRect.height()/2 - bmpHeight)/2,
                    textRect.right,
                    cellRect.bottom - (cellRect.height()/2 - bmpHeight)/2);


            // The right-most slot holds the record icon when there is one, otherwise the HD icon.
            if ( recWidth > 0 )
                canvas.drawBitmap(bitmap, null, clipBounds, paint);
            else
                canvas.drawBitmap(activity.hdBitmap, null, clipBounds, paint);

            // When both apply, the HD icon moves one icon width plus the separator to the left of
            // the record icon.
            if ( hdWidth > 0 && recWidth > 0 ) {
                clipBounds.set(
                        clipBounds.left - bmpWidth - separator,
                        clipBounds.top,
                        clipBounds.right - bmpWidth - separator,
                        clipBounds.bottom);


                canvas.drawBitmap(activity.hdBitmap, null, clipBounds, paint);
            }
        }

        canvas.restore();

        RecommendedProgram recommendedProgram = null;

        // Recommendation lookups use the block's programId against the event ids stored by
        // setRecommendations.
        if ( isRecommendationMode() ) {
            if ( recommendations.containsKey(block.program.programId) )
                recommendedProgram = recommendations.get(block.program.programId);

            // A block with no recommendation, or with a rating that is not >= 0 (NaN included), is
            // dimmed unless it is focused.
            if ( recommendedProgram == null || !(recommendedProgram.rating >= 0.0f) ) {
                if ( !block.isFocused() ) {
                    // The overlay extends one pixel to the left and to the full view height, so it
                    // also covers the border line.
                    barRect.set(block.left - 1, 0, block.right + 0, getHeight());
                    paint.setColor(ContextCompat.getColor(getContext(), R.color.new_primary_translucent));
                    canvas.drawRect(barRect, paint);
                }
            }
        }
    }

    /**
     * Copies only the premiere, record, repeatRecord and repeat flags into matching blocks and
     * leaves times untouched. Unlike the other EPG methods, epg must not be null.
     */
    public void updateDetails(EpgResponse epg) {
        for (Program2 program : epg.getXStream()) {
            ItemHit hit = findHit(program);
            if (hit != null) {
                hit.block.program.premiere = program.premiere;
                hit.block.program.record = program.record;
                hit.block.program.repeatRecord = program.repeatRecord;
                hit.block.program.repeat = program.repeat;
            }
        }
        invalidate();
    }

    /**
     * Drawing asks the activity for its mode each time, so a mode change shows on the next redraw.
     */
    boolean isRecommendationMode() {
        return activity.isRecommendationMode();
    }

    public void clearRecommendations() {
        recommendations.clear();
        invalidate();
    }

    /**
     * Whether genre bars are drawn is taken from the activity's program-colours setting on every
     * draw.
     */
    protected boolean isGenreBarEnabled() {
        return activity.isUsingProgramColors();
    }

    public void clearHighlights() {
        for (int i = 0; i < blocks.size(); i++)
            blocks.get(i).highlighted = false;
    }

    /**
     * Builds gap blocks where the timeline is not covered by programmes: before the first block,
     * between neighbours whose edges differ, and after the last. Then it sorts all blocks by left.
     */
    protected void fillGaps() {
        ArrayList<ProgramBlock> gaps = new ArrayList<>();

        ProgramBlock add;
        // The gap ends at the timeline's start and end come from TimelineScale, not from the
        // programmes.
        long startOffset = TimelineScale.getStartTime();
        long endOffset = TimelineScale.getEndTime();

        if (blocks.size() == 0) {

            int left = TimelineScale.timeToDp(context, startOffset);
            int right = TimelineScale.timeToDp(context, endOffset);
            add = new ProgramBlock(context, startOffset, endOffset, left, right);
            gaps.add(add);

        } else if (blocks.size() == 1) {

            ProgramBlock programBlock = blocks.get(0);
            // A leading gap is decided by time but always starts at pixel 0 and ends at the first
            // block's left edge.
            if (programBlock.program.startTime > startOffset) {
                add = new ProgramBlock(context, startOffset, programBlock.program.startTime, 0, programBlock.left);
                gaps.add(add);
            }

            // A trailing gap runs from the block's right edge to the pixel for the timeline end.
            long nextOffset = programBlock.program.startTime + programBlock.program.duration;
            if (nextOffset < endOffset) {
                int left = programBlock.right;
                int right = TimelineScale.timeToDp(context, endOffset);
                add = new ProgramBlock(context, nextOffset, endOffset, left, right);
                gaps.add(add);
            }

        } else {

            ProgramBlock programBlock = blocks.get(0);
            if (programBlock.program.startTime > startOffset) {
                add = new ProgramBlock(context, startOffset, programBlock.program.startTime, 0, programBlock.left);
                gaps.add(add);
            }

            for (int i = 0; i < blocks.size() - 1; i++) {
                ProgramBlock prev = blocks.get(i);
                ProgramBlock current = blocks.get(i + 1);

                // Neighbours are compared by pixels, not times: edges that map to the same pixel
                // need no gap.
                if (prev.right == current.left)
                    continue;

                // Example: a previous block ending at 120 and the next starting at 150 give a gap
                // block from 120 to 150 whose times run from the first programme's end to the next
                // one's start.
                add = new ProgramBlock(
                        context,
                        prev.program.startTime + prev.program.duration,
                        current.program.startTime,
                        prev.right,
                        current.left);

                gaps.add(add);
            }

            ProgramBlock prev = blocks.get(blocks.size() - 1);
            long nextOffset = prev.program.startTime + prev.program.duration;

            if (nextOffset < endOffset) {
                int left = prev.right;
                int right = TimelineScale.timeToDp(context, endOffset);
                add = new ProgramBlock(context, nextOffset, endOffset, left, right);
                gaps.add(add);
            }
        }

        // Gaps are collected separately so the loop above never changes the list it walks over.
        blocks.addAll(gaps);

        // Sorting by left keeps index order equal to screen order, which the slot index, the key
        // handling and findOverlapIndex rely on.
        Collections.sort(blocks, new Comparator<ProgramBlock>() {
            public int compareLeft(ProgramBlock a, ProgramBlock b) {
                return a.left - b.left;
            }

            @Override
            public int compare(ProgramBlock o1, ProgramBlock o2) {
                return compareLeft(o1, o2);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        getLocalVisibleRect(textRect);

        VisibleRange visibleRange = computeVisibleRange(textRect.left, textRect.right);

        // An empty range has startIndex -1 and count 0, so the limit is -1 and the loop does not
        // run.
        int limit = visibleRange.startIndex + visibleRange.count;
        for (int i = visibleRange.startIndex; i < limit; i++) {
            ProgramBlock block = blocks.get(i);

            if (block.isGap) {
                drawEmptyBlock(block, canvas);
            } else {
                drawProgramBlock(block, canvas);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus clears every block's focus flag; gaining focus sets none, since the key
        // handler or the activity picks the block.
        if (!hasFocus) {
            for (int i = 0; i < blocks.size(); i++) {
                ProgramBlock block = blocks.get(i);
                block.setFocused(false);
            }
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // While the activity has a request pending, all keys are consumed and ignored.
        if ( activity.pendingRequestState != GuideActivity.requestCodeIdle )
            return true;

        // Key-up events are consumed; actions run on key-down, which also repeats while a key is
        // held.
        if (event.getAction() == KeyEvent.ACTION_UP)
            return true;

        //keep the selection inside this row
        int selectedProgramIndex = activity.selectedProgramIndex < blocks.size() ? activity.selectedProgramIndex : blocks.size() - 1;

        // The visible rectangle decides whether moving the selection has to scroll the guide.
        Rect visibleRect = new Rect();
        getLocalVisibleRect(visibleRect);

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

            // The old block is unfocused before the index moves, so only one block in the row is
            // marked focused.
            blocks.get(selectedProgramIndex).setFocused(false);
            selectedProgramIndex++;

            // Stepping past the last block pins the selection on it.
            if ( selectedProgramIndex >= blocks.size() ) {
                // Pinning on the last block refreshes the recommendation range but skips
                // onProgramFocused.
                selectedProgramIndex = blocks.size() - 1;
                activity.selectedProgramIndex = selectedProgramIndex;
                ProgramBlock nextBlock = blocks.get(selectedProgramIndex);
                nextBlock.setFocused(true);

                // Recommendations for the visible range are refreshed here, as when the selection
                // lands on a gap.
                activity.updateRecommendationsRange();

                invalidate();
                return true;
            }

            ProgramBlock nextBlock = blocks.get(selectedProgramIndex);

            if ( !nextBlock.isGap ) {
                // Only a non-gap block starting at or past the visible right edge scrolls; the
                // guide and time scrollers move together so the header stays aligned.
                if (nextBlock.left >= visibleRect.right) {
                    activity.guideScroller.scrollTo(nextBlock.left, 0);
                    activity.timeScroller.scrollTo(nextBlock.left, 0);
                }
            } else {
                activity.updateRecommendationsRange();
            }

            // The selection index is stored on the activity, the one place every row reads it
            // from.
            activity.selectedProgramIndex = selectedProgramIndex;

            nextBlock.setFocused(true);

            activity.onProgramFocused(this, nextBlock);

            invalidate();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            // As with moving right, the current block loses focus first.
            blocks.get(selectedProgramIndex).setFocused(false);
            selectedProgramIndex--;

            // Moving left past the first block hands focus to the channel container; this row's
            // blocks are then left unfocused.
            if (selectedProgramIndex < 0) {
                activity.channelContainer.requestFocus();
                return true;
            }

            ProgramBlock nextBlock = blocks.get(selectedProgramIndex);

            // Scrolling happens only when the new block lies fully left of the visible area.
            if (nextBlock.right <= visibleRect.left) {
                // Within one view width of the start, the guide jumps to 0. Example: visible
                // 300..1260 is 960 wide, and 300 < 960, so it scrolls to 0 rather than to the
                // block.
                if ( visibleRect.left < visibleRect.width() ) {
                    activity.guideScroller.scrollTo(0, 0);
                    activity.timeScroller.scrollTo(0, 0);
                } else {
                    activity.guideScroller.scrollTo(nextBlock.left, 0);
                    activity.timeScroller.scrollTo(nextBlock.left, 0);
                }
            }

            activity.selectedProgramIndex = selectedProgramIndex;
            nextBlock.setFocused(true);

            activity.onProgramFocused(this, nextBlock);

            invalidate();
            return true;

        } else if ( KeyHelper.isSelectKey(keyCode) ) {
            // The recommendation passed along may be null when the block has none.
            ProgramBlock block = blocks.get(selectedProgramIndex);
            if ( block != null ) {
                activity.showProgramDetails(channelId, block, recommendations.get(block.program.programId));
            }
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

            // Walks up through channel rows, skipping hidden rows or rows with a hidden first
            // child, and stops at the first row that has a block under the midpoint.
            for (int i = activity.selectedChannelIndex - 1; i >= 0; i--) {
                activity.selectedChannelIndex = i;
                LinearLayout row = activity.getChannelRow(i);
                View child = row.getChildAt(0);

                // selectedChannelIndex has already moved to this row, so a skipped row still
                // advances the selection.
                if (row.getVisibility() != View.VISIBLE || child.getVisibility() != View.VISIBLE)
                    continue;

                GuideRow guideRow = (GuideRow)child;
                // If the target row takes focus, this row gets onFocusChange with false and clears
                // its own block focus.
                child.requestFocus();

                // The source is this row's block at the clamped index, matched by the midpoint of
                // its visible part.
                int index = findOverlapIndex(guideRow, selectedProgramIndex);
                if (index != -1) {
                    activity.selectedProgramIndex = index;
                    GuideRow.ProgramBlock nextBlock = guideRow.blocks.get(index);
                    nextBlock.setFocused(true);

                    activity.onProgramFocused(guideRow, nextBlock);

                    guideRow.invalidate();
                    return true;
                } else {
                    activity.selectedChannelIndex = i;
                }
            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Scans downwards the same way up to the number of children in the EPG container,
            // which bounds the channel indices.
            int max = activity.epgContainer.getChildCount();

            for (int i = activity.selectedChannelIndex + 1; i < max; i++) {
                activity.selectedChannelIndex = i;
                LinearLayout row = activity.getChannelRow(i);
                View child = row.getChildAt(0);

                if (row.getVisibility() != View.VISIBLE || child.getVisibility() != View.VISIBLE)
                    continue;

                GuideRow guideRow = (GuideRow)child;
                child.requestFocus();

                int index = findOverlapIndex(guideRow, selectedProgramIndex);
                if (index != -1) {
                    activity.selectedProgramIndex = index;
                    GuideRow.ProgramBlock nextBlock = guideRow.blocks.get(index);
                    nextBlock.setFocused(true);

                    activity.onProgramFocused(guideRow, nextBlock);

                    guideRow.invalidate();
                    return true;
                } else {
                    activity.selectedChannelIndex = i;
                }
            }

            return true;

        } else if ( KeyHelper.isMenuKey(keyCode, event) || keyCode == KeyEvent.KEYCODE_MENU ) {

            // Both the helper's menu test and the standard menu key open the activity's action
            // menu.
            activity.actionMenu.show();
            return true;

        } else {
            return false;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Replaces all recommendations, keyed by program id; null, or a channel without programmes,
     * just clears them.
     */
    public void setRecommendations(RecommendedChannel recommendations) {
        // Replaces any earlier recommendations completely and redraws so the dimming overlays
        // follow the new set.
        this.recommendations.clear();
        if (recommendations != null && recommendations.programs != null) {
            for (RecommendedProgram program : recommendations.programs) {
                this.recommendations.put(program.event.id, program);
            }
        }
        invalidate();
    }
}
