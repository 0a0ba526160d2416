/*
 * Backs a sticky-header, expandable list of recorded videos: each MovieData row has a collapsed
 * title view (thumbnail, times, badges), an expandable content view with action buttons, and a day
 * header. resetSectionItems assigns every item a section id and builds the SectionItem list, and
 * getHeaderId and getHeaderView read both of these. The overridden notifyDataSetChanged only
 * rebuilds sections, while setDataSetChanged triggers the base class redraw, so after changing
 * items a caller needs both, sections first. Button taps are not handled here but forwarded by
 * position to the HistoryListListener passed in at construction.
 */
package com.zalravo.blackbox.history;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.ImageOptions;
import com.zalravo.blackbox.common.IntentHandler;
import com.zalravo.blackbox.common.MovieImageLoader;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.util.DateUtil;
import com.zalravo.blackbox.util.Util;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.widget.LinkableTextView;
import com.zalravo.blackbox.widget.TriangleShapeView;
import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class HistoryListAdapter extends ExpandableListItemAdapter<MovieData> implements StickyListHeadersAdapter {
    private int mode = 1;
    private final Context mContext;
    /**
     * Used by getTitleView when set, and stopped by onDestroy; otherwise thumbnails fall back to
     * the shared Universal Image Loader instance.
     */
    private MovieImageLoader movieImageLoader;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;

    /**
     * One entry per day group, indexed by the sectionId stored on each MovieData; rebuilt in full
     * by resetSectionItems.
     */
    private List<SectionItem> sectionItems;
    private HistoryListListener historyListListener;

    public HistoryListAdapter(Context _context, HistoryListListener _historyListListener) {
        super(_context, R.layout.activity_expandablelistitem_card,
                R.id.activity_expandablelistitem_card_title, R.id.activity_expandablelistitem_card_content);
        this.mContext = _context;
        this.historyListListener = _historyListListener;
        this.imageLoader = ImageLoader.getInstance();
        mInflater = LayoutInflater.from(this.mContext);

        this.sectionItems = new ArrayList<>();

        this.propagateNotifyDataSetChanged(this);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int _mode) {
        this.mode = _mode;
    }

    /**
     * Returns null rather than throwing when there are no sections yet.
     */
    public SectionItem getLastSectionItem() {
        if (this.sectionItems == null || this.sectionItems.size() == 0) {
            return null;
        }

        return sectionItems.get(this.sectionItems.size() -1);
    }

    /**
     * Linear search by getIdx that returns the first matching stored object; null entries are
     * skipped, and _md itself must be non-null.
     */
    public MovieData getMovieItem(MovieData _md) {
        List<MovieData> data = getItems();
        if (data == null) return null;

        for (int i = 0; i < data.size(); i++) {
            MovieData md = data.get(i);
            if (md == null) continue;

            if (md.getIdx() == _md.getIdx())
                return md;
        }

        return null;
    }

    /**
     * Replaces the first item with the same getIdx by _md itself; it neither redraws nor
     * recomputes sections, so the caller must do that.
     */
    public void setMovieItem(MovieData _md) {
        List<MovieData> data = getItems();
        if (data == null) return;

        for (int i = 0; i < data.size(); i++) {
            MovieData md = data.get(i);
            if (md == null) continue;

            if (md.getIdx() == _md.getIdx()) {
                data.set(i, _md);
                break;
            }
        }
    }

    /**
     * Unlike setMovieItem, this copies only the upload time and video id into the object already
     * in the list and then redraws.
     */
    public void setUploadedItem(MovieData _md) {
        List<MovieData> data = getItems();
        if (data == null) return;

        for (int i = 0; i < data.size(); i++) {
            MovieData md = data.get(i);
            if (md == null) continue;

            if (md.getIdx() == _md.getIdx()) {
                md.setYoutubeUploadTime(_md.getYoutubeUploadTime());
                md.setYoutubeVideoId(_md.getYoutubeVideoId());
                // Redraws through the base class without rebuilding sections, since upload info
                // does not change any start time.
                setDataSetChanged();
                break;
            }
        }
    }

    protected void onDestroy() {
        if(null != movieImageLoader) {
            movieImageLoader.stopThread();
        }
    }

    /**
     * Caches the title row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class TitleViewHolder {

        private TextView end_time;
        private TextView start_time;
        private TextView video_size;
        private TextView video_amount;
        private TextView video_resolution;
        private TextView address;
        private TextView play_time;
        private TriangleShapeView layout_video_mark;
        private ImageView imgMark;
        private ImageView imgBGselected;
        private ImageView mIcon;
        private TextView snapshot_count;
        private TextView youtube_uploaded;
        private TextView srt_path;
    }

    private class ContentViewHolder {
        ImageView go_email;
        ImageView go_delete;
        ImageView go_saveitem;
        ImageView upload_to_youtube;

        TextView file_path;
        TextView youtube_info;
    }

    private class HeaderViewHolder {
        private View layout_section;
        private TextView text_section_title;
        private TextView text_section_desc;
    }

    /**
     * Binds every visual field on each call, including both branches of every badge, because a
     * recycled view still shows the previous item's state.
     */
    @Override
    public View getTitleView(final int position, View view, ViewGroup viewGroup) {
        TitleViewHolder holder = null;
        if (view == null) {
            holder = new TitleViewHolder();
            view = mInflater.inflate(R.layout.history_list_item_title, viewGroup, false);

            holder.mIcon = (ImageView) view.findViewById(R.id.iconItem);
            holder.start_time = (TextView) view.findViewById(R.id.start_time);
            holder.end_time = (TextView) view.findViewById(R.id.end_time);
            holder.video_size = (TextView) view.findViewById(R.id.video_size);
            holder.video_amount = (TextView) view.findViewById(R.id.video_amount);
            holder.video_resolution = (TextView) view.findViewById(R.id.video_resolution);
            holder.address = (TextView) view.findViewById(R.id.address);
            holder.play_time = (TextView) view.findViewById(R.id.play_time);
            holder.imgMark = (ImageView) view.findViewById(R.id.img_video_mark);
            holder.imgBGselected = (ImageView) view.findViewById(R.id.img_bg_selected);

            holder.srt_path = (TextView) view.findViewById(R.id.srt_path);
            holder.snapshot_count = (TextView) view.findViewById(R.id.snapshot_count);
            holder.youtube_uploaded = (TextView) view.findViewById(R.id.youtube_uploaded);
            holder.layout_video_mark = (TriangleShapeView) view.findViewById(R.id.layout_video_mark);

            view.setTag(holder);
        } else {
            holder = (TitleViewHolder) view.getTag();
        }

        final MovieData vo = getItem(position);
        if (TextUtils.isEmpty(vo.getFilename())) {
            holder.mIcon.setImageResource(R.drawable.bg_loading);
        } else {
            // The custom loader is used only when the item has a positive database id; the id is
            // stored on the ImageView's tag and the width is passed for both dimensions, asking
            // for a square thumbnail.
            if (vo.get_id() > 0 && null != movieImageLoader) {
                holder.mIcon.setTag(Long.valueOf(vo.get_id()));
                movieImageLoader.displayImage(vo.get_id(), holder.mIcon, holder.mIcon.getWidth(), holder.mIcon.getWidth(),
                        3, true);
            } else {
                imageLoader.displayImage("file://" + vo.getFilename(),
                        holder.mIcon, ImageOptions.getImageOptions(mContext));
            }
        }

        if (vo.isSelected()) {
            holder.imgBGselected.setVisibility(View.VISIBLE);
        } else {
            holder.imgBGselected.setVisibility(View.GONE);
        }

        // The saved flag wins over the type: a saved accident video shows the archive mark. Types
        // 2 and 9 share the accident icon and differ only in background colour.
        if (vo.getIsSave() == 1) {
            holder.layout_video_mark.setColor(mContext.getResources().getColor(R.color.color_bg_video_archive));
            holder.imgMark.setImageResource(R.drawable.icon_video_archive);

        } else if (vo.getType() == 2) {
            holder.layout_video_mark.setColor(mContext.getResources().getColor(R.color.color_bg_video_accident));
            holder.imgMark.setImageResource(R.drawable.icon_video_accident);
        } else if (vo.getType() == 9) {
            holder.layout_video_mark.setColor(mContext.getResources().getColor(R.color.color_bg_video_report));
            holder.imgMark.setImageResource(R.drawable.icon_video_accident);
        } else {
            holder.layout_video_mark.setColor(mContext.getResources().getColor(R.color.color_bg_video_normal));
            holder.imgMark.setImageResource(R.drawable.icon_video_normal);
        }

        // Forces the triangle to repaint with the colour just set.
        holder.layout_video_mark.invalidate();

        String strTime;
        // Prefers the stored recording length; otherwise each timestamp is divided by 1000 before
        // subtracting, so each is truncated separately, e.g. start 1500 and end 62900 give 62 - 1
        // = 61.
        if (vo.getRecordingTime() > 0) {
            strTime = Util.calTimeStr(vo.getRecordingTime());
        } else {
            long recordMills = vo.getEndtime() / 1000 - vo.getStarttime() / 1000;
            strTime = Util.calTimeStr(recordMills);
        }

        if (TextUtils.isEmpty(vo.getAddress())) {
            holder.address.setText(AndroidUtil.getString(mContext, R.string.no_address_info));
        } else {
            holder.address.setText(vo.getAddress());
        }

        holder.play_time.setText(strTime);

        String date_info = DateUtil.getAPMTime(mContext, vo.getStarttime());
        String date_info_end = DateUtil.getAPMTime(mContext, vo.getEndtime());
        holder.start_time.setText(date_info);
        holder.end_time.setText(String.format(" ~ %s", date_info_end));

        String recordType = Common.getOrientationTextFullName(mContext, vo.getOrientation());
        String fileSize = Util.calFileSize(vo.getFilesize());
        holder.video_size.setText(vo.getVideoSize());
        holder.video_resolution.setText(recordType);
        holder.video_amount.setText(fileSize);

        // The subtitle, upload and snapshot badges each turn grey with black text when absent and
        // switch to the coloured background with silver text when present.
        if (UaTools.isNull(vo.getSubTitle())) {
            holder.srt_path.setBackgroundResource(R.drawable.bg_rounded_youtube_icon_gray);
            holder.srt_path.setTextColor(mContext.getResources().getColor(R.color.Black));
        } else {
            holder.srt_path.setBackgroundResource(R.drawable.bg_rounded_youtube_icon);
            holder.srt_path.setTextColor(mContext.getResources().getColor(R.color.Silver));
        }

        if (vo.getYoutubeUploadTime() == 0) {
            holder.youtube_uploaded.setBackgroundResource(R.drawable.bg_rounded_youtube_icon_gray);
            holder.youtube_uploaded.setTextColor(mContext.getResources().getColor(R.color.Black));
        } else {
            holder.youtube_uploaded.setBackgroundResource(R.drawable.bg_rounded_youtube_icon);
            holder.youtube_uploaded.setTextColor(mContext.getResources().getColor(R.color.Silver));
        }

        if (vo.getPictureCount() == 0) {
            holder.snapshot_count.setBackgroundResource(R.drawable.bg_rounded_youtube_icon_gray);
            holder.snapshot_count.setTextColor(mContext.getResources().getColor(R.color.Black));
        } else {
            holder.snapshot_count.setBackgroundResource(R.drawable.bg_rounded_youtube_icon);
            holder.snapshot_count.setTextColor(mContext.getResources().getColor(R.color.Silver));
        }

        return view;
    }

    /**
     * Builds the expanded panel; every listener captures the position and the item at bind time,
     * so a click reports the position this view was last bound to.
     */
    @Override
    public View getContentView(final int position, View view, ViewGroup viewGroup) {
        ContentViewHolder holder = null;
        if (view == null) {
            holder = new ContentViewHolder();
            view = mInflater.inflate(R.layout.history_list_item_content, viewGroup, false);

            holder.go_email = (ImageView) view.findViewById(R.id.go_email);
            holder.go_delete = (ImageView) view.findViewById(R.id.delete_video);
            holder.go_saveitem = (ImageView) view.findViewById(R.id.go_saveitem);
            holder.upload_to_youtube = (ImageView) view.findViewById(R.id.upload_to_youtube);

            holder.file_path = (TextView) view.findViewById(R.id.file_path);
            holder.youtube_info = (TextView) view.findViewById(R.id.youtube_info);

            view.setTag(holder);
        } else {
            holder = (ContentViewHolder) view.getTag();
        }

        final MovieData vo = getItem(position);
        if (vo.getYoutubeUploadTime() == 0) {
            holder.upload_to_youtube.setImageResource(R.drawable.logo_youtube_light);
        } else {
            holder.upload_to_youtube.setImageResource(R.drawable.logo_youtube_light_on);
        }

        if (vo.getIsSave() == 1) {
            holder.go_saveitem.setImageResource(R.drawable.ic_video_lock);
        } else {
            holder.go_saveitem.setImageResource(R.drawable.ic_video_unlock);
        }

        // A video counts as uploaded only if it has an upload time and an id longer than five
        // characters; otherwise the YouTube button starts an upload instead of opening the watch
        // page.
        if (vo.getYoutubeUploadTime() > 0
                && !TextUtils.isEmpty(vo.getYoutubeVideoId())
                && vo.getYoutubeVideoId().length() > 5) {
            holder.youtube_info.setPaintFlags(holder.youtube_info.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The watch URL comes from a format string resource with the video id substituted.
            final String watchUrl = String.format(mContext.getResources().getString(R.string.youtube_watch_uri), vo.getYoutubeVideoId());
            holder.youtube_info.setText(watchUrl);
            holder.youtube_info.setVisibility(View.VISIBLE);

            holder.upload_to_youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHandler.openURL(mContext, watchUrl);
                }
            });

            holder.youtube_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHandler.openURL(mContext, watchUrl);
                }
            });

            // Returning true consumes the long press so the click listener does not also open the
            // URL.
            holder.youtube_info.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Common.copyToClipboard(mContext, watchUrl, null);
                    Common.toast(mContext, AndroidUtil.getString(mContext, R.string.message_clipboard_success), Toast.LENGTH_SHORT);
                    return true;
                }
            });
        } else {
            // Clears and hides the link so a recycled view does not keep showing another video's
            // URL.
            holder.youtube_info.setText("");
            holder.youtube_info.setVisibility(View.GONE);
            holder.upload_to_youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyListListener.uploadVideo(position);
                }
            });
        }

        holder.file_path.setPaintFlags(holder.file_path.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The label shows the encoded subtitle path when one exists, but tapping and long-pressing
        // still use the video filename.
        String displayPath = TextUtils.isEmpty(vo.getEncoded_subtitle_path())? vo.getFilename() : vo.getEncoded_subtitle_path();
        holder.file_path.setText(displayPath);
        holder.file_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts playback from the filename parsed as a Uri.
                Common.startPlayer(mContext, Uri.parse(vo.getFilename()));
            }
        });

        holder.file_path.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Common.copyToClipboard(mContext, vo.getFilename(), null);
                Common.toast(mContext, AndroidUtil.getString(mContext, R.string.message_clipboard_success), Toast.LENGTH_SHORT);
                return true;
            }
        });

        holder.go_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyListListener.shareVideo(position);
            }
        });

        holder.go_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyListListener.deleteVideo(position);
            }
        });

        holder.go_saveitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyListListener.saveVideo(position);
            }
        });

        return view;
    }

    private void urlLink(LinkableTextView tv, String url) {
        tv.setOnTextLinkClickListener(new LinkableTextView.TextLinkClickListener() {
            @Override
            public void onTextLinkClick(View textView, String clickedString, LinkableTextView.Type type) {
                IntentHandler.openURL(mContext, clickedString);
            }
        });

        //setting autolink
        MovementMethod currentMovementMethod = tv.getMovementMethod();
        if ((currentMovementMethod == null || !(currentMovementMethod instanceof LinkMovementMethod)) && tv.getLinksClickable()) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        tv.gatherLinksForText(url);
    }

    /**
     * The header for a row shows the SectionItem named by that row's sectionId; if the position or
     * the section id is out of range, the texts are left as they were.
     */
    @Override
    public View getHeaderView(final int position, View view, ViewGroup parent) {
        HeaderViewHolder holder = null;
        if (view == null) {
            holder = new HeaderViewHolder();
            view = mInflater.inflate(R.layout.history_list_item_section, parent, false);

            holder.layout_section = view.findViewById(R.id.layout_section);
            holder.text_section_title = (TextView) view.findViewById(R.id.text_section_title);
            holder.text_section_desc = (TextView) view.findViewById(R.id.text_section_desc);

            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        if (getItems().size() > position) {
            int sectionId = getItems().get(position).getSectionId();
            if (sectionItems != null && sectionItems.size() > sectionId) {

                SectionItem si = sectionItems.get(sectionId);
                // Puts the section's count in parentheses after title1, e.g. a title of X with 3
                // videos reads X(3).
                String title_section_title_str_format = "%s(%d)";
                holder.text_section_title.setText(String.format(title_section_title_str_format, si.getTitle1(), si.getCount()));
                holder.text_section_desc.setText(si.getTitle2());
            }
        }

        return view;
    }

    /**
     * A null argument resets the list to empty, and anything else is appended, so calling twice
     * with the same list duplicates its sections.
     */
    public void addSectionItems(List<SectionItem> sis) {
        if (sis == null) {
            this.sectionItems = new ArrayList<>();
        }

        if (sis != null) {
            this.sectionItems.addAll(sis);
        }
    }

    public List<SectionItem> getSectionItems() {
        return this.sectionItems;
    }

    /**
     * Rows that share a sectionId share one sticky header; an empty list gives 0. It trusts ids
     * set by the last resetSectionItems.
     */
    @Override
    public long getHeaderId(int i) {
        List<MovieData> data = getItems();
        if (data == null || data.size() == 0) return 0;

        return data.get(i).getSectionId();
    }

    // Groups the items into sections, starting a new one whenever the day changes
    public void resetSectionItems() {
        // Works on the current item order and rewrites the sectionId of every item, so it must run
        // after any reorder or removal before headers are drawn.
        List<SectionItem> sis = new ArrayList<SectionItem>();
        List<MovieData> data = getItems();
        if (data != null && data.size() > 0) {
            // The date pattern for the header description comes from the user's saved date
            // preference.
            String strDefaultRecordDateType = Common.getYearDateType(RecordPreferences.getDateType(mContext));
            MovieData vo = data.get(0);
            long baseMills = vo.getStarttime();
            long sectionMills = baseMills;
            String title2 = DateUtil.mills2StrDate(baseMills, strDefaultRecordDateType);

            // The first item always opens section 0, starting at list index 0.
            SectionItem si = new SectionItem(baseMills, 0, DateUtil.getDayOfWeek(mContext, baseMills), title2);
            si.plusCount(1);
            sis.add(si);

            vo.setSectionId(sis.size() - 1);

            for (int i=1; i<data.size(); i++) {
                vo = data.get(i);

                baseMills = vo.getStarttime();
                // Each item is compared with the start time of the item that opened the current
                // section, not with the previous item.
                long diffTime = DateUtil.getDateDiff(sectionMills, baseMills);

                // Only a positive difference opens a new section, whose start index is i; e.g.
                // differences 0, 0, 1 leave items 0 to 2 in section 0 with count 3, and item 3
                // opens section 1.
                if (diffTime > 0) {
                    title2 = DateUtil.mills2StrDate(baseMills, strDefaultRecordDateType);

                    si = new SectionItem(baseMills, i,
                            DateUtil.getDayOfWeek(mContext, baseMills), title2);

                    sis.add(si);
                    sectionMills = baseMills;
                }

                // The count is incremented for every item, including the one that just opened a
                // section, so each section's count equals its number of rows.
                si.plusCount(1);
                vo.setSectionId(sis.size() - 1);
            }
        }

        // Replaced as a whole, so an empty list leaves no sections.
        sectionItems = sis;
    }

    /**
     * Does not call the base class, so this alone changes no rows on screen; use setDataSetChanged
     * to redraw.
     */
    @Override
    public void notifyDataSetChanged() {
        resetSectionItems();
    }

    public void setDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * An index at or past the end is ignored; sections are not recomputed and nothing is redrawn.
     */
    public void removeItem(int _index) {
        List<MovieData> data = getItems();
        if (data == null || data.size() <= _index) return;
        data.remove(_index);
    }

    /**
     * Returns 0 instead of throwing when the base class holds no list.
     */
    @Override
    public int getCount() {
        List<MovieData> data = getItems();
        return data != null ? data.size() : 0;
    }

    /**
     * Callbacks receive the adapter position of the row; the content view's upload, delete, save
     * and share buttons call uploadVideo, deleteVideo, saveVideo and shareVideo.
     */
    public interface HistoryListListener {
        void playVideo(int _position);
        void uploadVideo(int _position);
        void deleteVideo(int _position);
        void saveVideo(int _position);
        void shareVideo(int _position);
        void showInfoWindow(int _position);
    }
}
