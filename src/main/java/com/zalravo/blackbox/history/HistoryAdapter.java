/*
 * Binds a list of recorded videos to a sticky-header list whose rows unfold. Each row has a title
 * part with a thumbnail, times, sizes and status chips, and a content part with a name, an upload
 * link and share, save and delete buttons. buildSections splits the items into day groups and
 * writes each item's section index, which getHeaderId and getHeaderView read back, so any change
 * to the items or their order needs buildSections before the list is redrawn. The overridden
 * notifyDataSetChanged only rebuilds sections, while refresh redraws through the base adapter.
 * Button taps go to an OnItemActionListener, and in edit mode taps on a row's toggle view go to a
 * ListItemListener instead of unfolding the row.
 */
package com.zalravo.blackbox.history;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.ImageLoaderConfig;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ThumbnailCallback;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.util2.DateFormats;
import com.zalravo.blackbox.util2.FileUtils2;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.widget.TriangleShapeView;
import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The library's expandable adapter holds the item list that getItems returns and builds each row
 * from getTitleView and getContentView; StickyListHeadersAdapter adds the day headers.
 */
public class HistoryAdapter extends ExpandableListItemAdapter<MovieData>
        implements StickyListHeadersAdapter {

    private final Context context;

    /**
     * Shared image loader, used for a thumbnail when thumbnailLoader is null or the item has no
     * positive _id.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    private OnItemActionListener listener;
    /**
     * Starts at 1; only getMode and setMode touch it here, so row binding does not depend on it.
     */
    private int mode = 1;
    /**
     * Optional thumbnail source; while it is null, every item with a file name gets its thumbnail
     * through imageLoader.
     */
    private ThumbnailCallback thumbnailLoader;

    /**
     * Day groups from buildSections; an item's sectionId is its index in this list. While the list
     * is empty, getHeaderView sets no text.
     */
    private List<SectionHeader> sections;

    private ListItemListener listItemListener;
    /**
     * Id of the toggle view in a title row; 0 means none is set, and toggle and getView then skip
     * the view lookup.
     */
    private int swipeViewResId;
    /**
     * Read by the touch listener from getView at touch time, so a change applies to rows already
     * on screen.
     */
    private boolean editMode;

    public HistoryAdapter(Context context, OnItemActionListener listener) {
        // The library constructor takes the row layout and the ids of the title and content
        // containers inside it.
        super(context, 2131492893, 2131296320, 2131296319);
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.sections = new ArrayList<>();
        propagateNotifyDataSetChanged(this);
    }

    public int getMode() {
        return mode;
    }

    protected void cancelThumbnails() {
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
        }
    }

    public void removeItem(int position) {
        List<MovieData> data = getItems();
        // Removes the item from the backing list only. Nothing is redrawn, and section counts and
        // ids keep their old values until buildSections runs. A position at or past the end is
        // ignored.
        if (data != null && data.size() > position) {
            data.remove(position);
        }
    }

    // Groups the items into one section per day, counting the items of each section.
    public void buildSections() {
        // Built in a local list and swapped in only at the end; with no items the result is an
        // empty list.
        List<SectionHeader> sections = new ArrayList<>();
        List<MovieData> data = getItems();
        if (data != null && data.size() > 0) {
            SectionHeader section = null;

            // The pattern comes from the date format type in AppSettings, so a settings change
            // shows after the next rebuild.
            String formatPattern = RecordingUtils.getDateFormatPattern(AppSettings.getDateFormatType(context));

            // The first item always opens section 0, starting at index 0.
            MovieData oldItem = data.get(0);
            long oldTime = oldItem.getStarttime();
            String displayDate = DateFormats.formatMillis(oldTime, formatPattern);
            section = new SectionHeader(oldTime, 0,
                    DateFormats.getDayOfWeekName(context, oldTime), displayDate);
            section.addItemCount(1);
            sections.add(section);
            oldItem.setSectionId(sections.size() - 1);


            for (int i = 1; i < data.size(); i++) {
                MovieData item = data.get(i);
                long time = item.getStarttime();

                // A new section starts only when daysBetween, counted from the current section's
                // first start time to this item's start time, is positive, so the grouping relies
                // on the items being ordered by start time. For example, with starts on day 1 at
                // 10:00, day 1 at 15:00 and day 2 at 09:00, and daysBetween giving 0 and then 1,
                // section 0 starts at index 0 with count 2 and section 1 starts at index 2 with
                // count 1.
                long diff = DateFormats.daysBetween(oldTime, time);

                if (diff > 0) {
                    displayDate = DateFormats.formatMillis(time, formatPattern);
                    section = new SectionHeader(time, i,
                            DateFormats.getDayOfWeekName(context, time), displayDate);
                    sections.add(section);
                    // oldTime tracks the first item of the section, not the previous item, so days
                    // are counted from the section start.
                    oldTime = time;
                }

                // Runs for every item, whether it opened a section or joined the current one.
                section.addItemCount(1);
                item.setSectionId(sections.size() - 1);
            }


        }


        this.sections = sections;

    }

    // Only rebuilds the sections; refresh() redraws the list.
    @Override
    public void notifyDataSetChanged() {
        buildSections();
    }

    /**
     * Call this after buildSections when the order or the day groups change, so headers read fresh
     * section ids.
     */
    public void refresh() {
        super.notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void replaceItem(MovieData item) {
        List<MovieData> items = getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MovieData movie = items.get(i);
                // Matches by getIdx and replaces only the first match; an item with no match is
                // not added. Nothing is redrawn and sections are not rebuilt, so a changed start
                // time shows only after buildSections and refresh.
                if (movie != null && movie.getIdx() == item.getIdx()) {
                    items.set(i, item);
                    break;
                }
            }
        }
    }

    public void updateYoutubeInfo(MovieData youtubeData) {
        List<MovieData> items = getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MovieData item = items.get(i);
                // Copies only the upload time and video id onto the first item with the same
                // getIdx, then redraws. Start times do not change here, so sections stay valid.
                // With no match, nothing is redrawn.
                if (item != null && item.getIdx() == youtubeData.getIdx()) {
                    item.setYoutubeUploadTime(youtubeData.getYoutubeUploadTime());
                    item.setYoutubeVideoId(youtubeData.getYoutubeVideoId());
                    refresh();
                    break;
                }

            }
        }
    }


    /**
     * Appends a page of items and rebuilds the sections. The first page (invalidate true) makes
     * the list drop its old views; later pages only notify a change.
     */
    public void addItems(Collection<MovieData> items, boolean invalidate) {
        // Precondition: getItems returns a non-null list.
        getItems().addAll(items);
        if (invalidate) {
            // Sections are built before the invalidation, so the headers drawn afterwards read new
            // section ids.
            buildSections();
            notifyDataSetInvalidated();
        } else {
            refresh();
        }
    }

    public void clearItems() {
        // Sections keep their old entries, but no header asks for them while getCount is 0.
        getItems().clear();
        refresh();
    }

    /**
     * Folds every unfolded row. In the sticky-header list the rows are wrapped, so the list is
     * redrawn to show it.
     */
    public void collapseAll() {
        boolean collapsed = false;
        for (int i = 0; i < getCount(); i++) {
            if (isExpanded(i)) {
                collapse(i);
                collapsed = true;
            }
        }

        // Redraws only when some row changed, so a call with nothing unfolded causes no redraw.
        if (collapsed) {
            refresh();
        }
    }

    /**
     * Folds or unfolds the row shown by rowView, as a tap on its toggle view does.
     */
    public void toggle(View rowView) {
        // performClick runs the toggle view's click handling, which the library sets up through
        // setActionViewResId. It does not pass through the edit-mode touch listener, so the row
        // toggles even in edit mode. With no id set, or no such view in rowView, nothing happens.
        View toggleView = swipeViewResId != 0 ? rowView.findViewById(swipeViewResId) : null;
        if (toggleView != null) {
            toggleView.performClick();
        }
    }

    /**
     * In edit mode a tap on a row's toggle view does not unfold the row; the listener's onIgnor
     * gets the position instead.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean hasSelectedItems() {
        List<MovieData> items = getItems();
        // Stops at the first selected item and skips null entries; getItems must return a list.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).isSelected()) {
                return true;
            }
        }
        return false;
    }

    public void setListItemListener(ListItemListener listener) {
        this.listItemListener = listener;
        // The same object receives the base adapter's unfold and fold callbacks as well as
        // onIgnor.
        setExpandCollapseListener(listener);
    }

    /**
     * The view in a title row that folds and unfolds the row.
     */
    public void setSwipeViewResId(int resId) {
        this.swipeViewResId = resId;
        // The base adapter makes taps on this view unfold and fold the row.
        setActionViewResId(resId);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base builds the row and fills its title and content parts through getTitleView and
        // getContentView.
        View view = super.getView(position, convertView, parent);

        View toggleView = swipeViewResId != 0 ? view.findViewById(swipeViewResId) : null;
        if (toggleView != null) {
            // Set on each bind, so the position is the row's current one.
            toggleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!editMode) {
                        // Outside edit mode the touch goes on as usual, so the view's click
                        // reaches the base adapter and the row toggles.
                        return false;
                    }

                    // Only the lift of the finger reports, so one tap gives one onIgnor call and a
                    // cancelled gesture gives none.
                    if (event.getAction() == MotionEvent.ACTION_UP && listItemListener != null) {
                        listItemListener.onIgnor(position);
                    }
                    // Every event in edit mode is consumed, so no click is built from it and the
                    // row keeps its state.
                    return true;
                }
            });
        }

        return view;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        SectionHeaderHolder headerHolder;
        // The holder is kept in the view's tag, so a recycled header skips the view lookups.
        if (view == null) {
            headerHolder = new SectionHeaderHolder();
            view = inflater.inflate(2131492948, viewGroup, false);
            headerHolder.headerView = view.findViewById(2131296561);
            headerHolder.titleText = view.findViewById(2131296878);
            headerHolder.subtitleText = view.findViewById(2131296877);

            view.setTag(headerHolder);
        } else {
            headerHolder = (SectionHeaderHolder) view.getTag();
        }

        // If the position or its section id is out of range, no text is set and a recycled view
        // keeps the text it showed before.
        if (getItems().size() > i) {
            MovieData movieData = getItems().get(i);
            int sectionId = movieData.getSectionId();

            if (sections != null && sections.size() > sectionId) {
                SectionHeader sectionHeader = sections.get(sectionId);
                // Shows the title followed by the count in parentheses: a section titled T with 3
                // items reads T(3).
                headerHolder.titleText.setText(String.format("%s(%d)", sectionHeader.getTitle(), sectionHeader.getItemCount()));
                headerHolder.subtitleText.setText(sectionHeader.getSubtitle());
            }
        }

        return view;
    }

    @Override
    public long getHeaderId(int i) {
        List<MovieData> items = getItems();
        if (items == null || items.size() == 0) {
            return 0;
        }

        MovieData data = items.get(i);

        // The sticky list draws one header for each run of consecutive positions with the same id,
        // so the section index serves as the id. An empty list gives 0.
        return data.getSectionId();
    }

    @Override
    public int getCount() {
        List<MovieData> items = getItems();
        return items != null ? items.size() : 0;
    }

    @Override
    public View getContentView(final int position, View convertView, ViewGroup parent) {

        ItemHolder itemHolder = null;
        View convert = null;

        if (convertView == null) {
            convert = inflater.inflate(2131492947, parent, false);

            itemHolder = new ItemHolder();
            itemHolder.youtubeIcon = (ImageView) convert.findViewById(2131296914);
            itemHolder.shareButton = (ImageView) convert.findViewById(2131296439);
            itemHolder.saveButton = (ImageView) convert.findViewById(2131296492);
            itemHolder.deleteButton = (ImageView) convert.findViewById(2131296491);
            itemHolder.nameText = (TextView) convert.findViewById(2131296470);
            itemHolder.timeText = (TextView) convert.findViewById(2131296943);

            convert.setTag(itemHolder);

        } else {
            convert = convertView;
            itemHolder = (ItemHolder) convert.getTag();
        }

        final MovieData item = getItem(position);
        final long uploadedDate = item.getYoutubeUploadTime();
        // An upload time of 0 picks one icon and any other value picks the other; a save state of
        // 1 picks the saved image.
        itemHolder.youtubeIcon.setImageResource(uploadedDate == 0 ? 2131231029 : 2131231030);
        itemHolder.saveButton.setImageResource(item.getIsSave() == 1 ? 2131230941 : 2131230942);


        // The link shows only for an upload time above 0 and a video id longer than 5 characters;
        // any other item takes the else branch.
        if (item.getYoutubeUploadTime() > 0 && !TextUtils.isEmpty(item.getYoutubeVideoId()) && item.getYoutubeVideoId().length() > 5) {
            itemHolder.timeText.setPaintFlags(itemHolder.timeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The label is the string resource filled in with the video id; the same text is
            // passed to openUrl on tap and copied on long press.
            final String label = String.format(context.getResources().getString(2131755609), item.getYoutubeVideoId());
            itemHolder.timeText.setText(label);
            itemHolder.timeText.setVisibility(View.VISIBLE);

            itemHolder.youtubeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.openUrl(context, label);
                }
            });

            itemHolder.timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.openUrl(context, label);
                }
            });

            itemHolder.timeText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RecordingUtils.copyToClipboard(context, label, null);
                    RecordingUtils.showToast(context, AppUtils.getLocalizedString(context, 2131755195), 0);
                    return true;
                }
            });

        } else {

            // The time text is hidden, so listeners left on it from an earlier bind cannot be
            // reached. Only the icon gets a new listener, which reports the position through
            // onUploadClick.
            itemHolder.timeText.setText("");
            itemHolder.timeText.setVisibility(View.GONE);

            itemHolder.youtubeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUploadClick(position);
                }
            });
        }

        itemHolder.nameText.setPaintFlags(itemHolder.nameText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        String title = "";
        // Shows the encoded subtitle path when it is set and the file name otherwise, but tap and
        // long press always use the file name.
        if (!TextUtils.isEmpty(item.getEncoded_subtitle_path())) {
            title = item.getEncoded_subtitle_path();
        } else {
            title = item.getFilename();
        }

        itemHolder.nameText.setText(title);

        itemHolder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is parsed as a URI as it stands, so a bare path gives a URI with
                // no scheme.
                RecordingUtils.openVideo(context, Uri.parse(item.getFilename()));
            }
        });

        itemHolder.nameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RecordingUtils.copyToClipboard(context, item.getFilename(), null);
                RecordingUtils.showToast(context, AppUtils.getLocalizedString(context, 2131755195), 0);
                return true;
            }
        });

        // The three buttons only report the position; the listener passed to the constructor does
        // the work.
        itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(position);
            }
        });

        itemHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(position);
            }
        });

        itemHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSaveClick(position);
            }
        });

        return convert;
    }

    @Override
    public View getTitleView(int position, View convertView, ViewGroup parent) {
        DetailHolder holder = null;
        View convert = null;

        if (convertView == null) {
            convert = inflater.inflate(2131492949, parent, false);

            holder = new DetailHolder();
            holder.thumbnail = convert.findViewById(2131296505);
            holder.startTimeText = convert.findViewById(2131296825);
            holder.endTimeText = convert.findViewById(2131296461);
            holder.videoSizeText = convert.findViewById(2131296920);
            holder.fileSizeText = convert.findViewById(2131296916);
            holder.orientationText = convert.findViewById(2131296919);
            holder.addressText = convert.findViewById(2131296324);
            holder.durationText = convert.findViewById(2131296715);
            holder.typeIcon = convert.findViewById(2131296518);
            holder.checkIcon = convert.findViewById(2131296513);
            holder.subtitleStatusText = convert.findViewById(2131296822);
            holder.pictureCountText = convert.findViewById(2131296812);
            holder.youtubeStatusText = convert.findViewById(2131296945);
            holder.typeBadge = convert.findViewById(2131296579);

            convert.setTag(holder);

        } else {
            convert = convertView;
            holder = (DetailHolder) convert.getTag();
        }

        MovieData item = getItem(position);

        // An item with no file name gets a fixed placeholder image.
        if (TextUtils.isEmpty(item.getFilename())) {
            holder.thumbnail.setImageResource(2131230826);
        } else {
            // With a positive _id and a thumbnail source set, the id goes into the view's tag and
            // the source is asked for a square image as wide as the view. Otherwise the file is
            // loaded by path through the shared image loader.
            if (item.get_id() > 0 && thumbnailLoader != null) {
                holder.thumbnail.setTag(item.get_id());
                thumbnailLoader.bindThumbnail(item.get_id(), holder.thumbnail, holder.thumbnail.getWidth(), holder.thumbnail.getWidth(), 3, true);
            } else {
                imageLoader.displayImage("file://" + item.getFilename(), holder.thumbnail, ImageLoaderConfig.getDefaultOptions(context));
            }
        }

        if (item.isSelected()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        // Saved state takes precedence over type. Otherwise type 2, type 9 and every other type
        // each get their own badge color, and types 2 and 9 share an icon.
        if (item.getIsSave() == 1) {
            holder.typeBadge.setColor(context.getResources().getColor(2131099737));
            holder.typeIcon.setImageResource(2131231008);
        } else {
            if (item.getType() == 2) {
                holder.typeBadge.setColor(context.getResources().getColor(2131099736));
                holder.typeIcon.setImageResource(2131231007);
            } else if (item.getType() != 9) {
                holder.typeBadge.setColor(context.getResources().getColor(2131099738));
                holder.typeIcon.setImageResource(2131231009);
            } else {
                holder.typeBadge.setColor(context.getResources().getColor(2131099739));
                holder.typeIcon.setImageResource(2131231007);
            }
        }

        // Asks the badge to redraw with the color just set.
        holder.typeBadge.invalidate();

        // Uses the stored recording time when it is positive. Otherwise it takes the seconds
        // between start and end, truncating each before subtracting: start 1,000,900 ms and end
        // 1,002,100 ms give 1002 - 1000 = 2 seconds, not 1.2.
        long duration = item.getRecordingTime() > 0 ? item.getRecordingTime() : (item.getEndtime() / 1000L) - (item.getStarttime() / 1000l);
        String durationText = FileUtils2.formatDuration(duration);

        if (TextUtils.isEmpty(item.getAddress())) {
            holder.addressText.setText(AppUtils.getLocalizedString(context, 2131755229));
        } else {
            holder.addressText.setText(item.getAddress());
        }
        holder.durationText.setText(durationText);

        String startTime = DateFormats.formatAmPmTime(context, item.getStarttime());
        String endTime = DateFormats.formatAmPmTime(context, item.getEndtime());

        holder.startTimeText.setText(startTime);
        holder.endTimeText.setText(String.format(" ~ %s", endTime));

        String orientation = RecordingUtils.getRotationLabel(context, item.getOrientation());
        holder.videoSizeText.setText(item.getVideoSize());
        holder.orientationText.setText(orientation);
        holder.fileSizeText.setText(FileUtils2.formatFileSize(item.getFilesize()));

        // Each of the three status chips takes one style when its data is absent and the other
        // when present: subtitle when it is empty, upload when the upload time is 0, and pictures
        // when the count is 0.
        if (ValueUtils.isEmpty(item.getSubTitle())) {
            holder.subtitleStatusText.setBackgroundResource(2131230850);
            holder.subtitleStatusText.setTextColor(context.getResources().getColor(2131099650));
        } else {
            holder.subtitleStatusText.setBackgroundResource(2131230849);
            holder.subtitleStatusText.setTextColor(context.getResources().getColor(2131099658));
        }

        if (item.getYoutubeUploadTime() == 0) {
            holder.youtubeStatusText.setBackgroundResource(2131230850);
            holder.youtubeStatusText.setTextColor(context.getResources().getColor(2131099650));
        } else {
            holder.youtubeStatusText.setBackgroundResource(2131230849);
            holder.youtubeStatusText.setTextColor(context.getResources().getColor(2131099658));
        }

        if (item.getPictureCount() == 0) {
            holder.pictureCountText.setBackgroundResource(2131230850);
            holder.pictureCountText.setTextColor(context.getResources().getColor(2131099650));
        } else {
            holder.pictureCountText.setBackgroundResource(2131230849);
            holder.pictureCountText.setTextColor(context.getResources().getColor(2131099658));
        }

        return convert;
    }

    /**
     * Views of a recycled header, kept in its tag.
     */
    private class SectionHeaderHolder {
        private View headerView;
        private TextView titleText;
        private TextView subtitleText;
    }

    /**
     * Views of a row's content part, kept in its tag.
     */
    private class ItemHolder {
        ImageView youtubeIcon;
        ImageView shareButton;
        ImageView saveButton;
        ImageView deleteButton;
        TextView nameText;
        TextView timeText;


    }

    /**
     * Views of a row's title part, kept in its tag.
     */
    private class DetailHolder {
        private ImageView thumbnail;
        private ImageView checkIcon;
        private TextView startTimeText;
        private TextView endTimeText;
        private TextView videoSizeText;
        private TextView fileSizeText;
        private TextView orientationText;
        private TextView addressText;
        private TextView durationText;
        private TextView subtitleStatusText;
        private TextView youtubeStatusText;
        private TextView pictureCountText;
        private ImageView typeIcon;
        private TriangleShapeView typeBadge;

    }

    /**
     * Hears rows unfold and fold, and taps on a row's toggle view while in edit mode.
     */
    public interface ListItemListener extends ExpandableListItemAdapter.ExpandCollapseListener {
        /**
         * Gets the row position captured when the row was last bound.
         */
        void onIgnor(int position);
    }

    /**
     * Receives button taps from a row's content part, and each call carries the row position from
     * its last bind.
     */
    public interface OnItemActionListener {
        void onUploadClick(int position);

        void onDeleteClick(int position);

        void onSaveClick(int position);

        void onShareClick(int position);
    }
}
