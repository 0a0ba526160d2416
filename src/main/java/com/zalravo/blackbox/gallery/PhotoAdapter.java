/*
 * Displays a list of photos as grid or list rows, recycling row views through a per-row holder
 * that caches child views. Callers fill the live list through getPhotos or setPhotos, set the
 * thumbnail size with setThumbSize, and refresh the list themselves, because no method here
 * notifies observers. For each row, getView picks a title, shows or hides the check icon and
 * count, and loads the image either through the thumbnail callback or from the file path with the
 * shared image loader. It also stores the row's check icon on the photo and marks the photo as
 * loaded.
 */
package com.zalravo.blackbox.gallery;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.ImageLoaderConfig;
import com.zalravo.blackbox.util.ThumbnailCallback;
import com.zalravo.blackbox.vo.PhotoData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {

    private ArrayList<PhotoData> photos = new ArrayList<>();
    /**
     * Set by setThumbSize so that a recycled row, whose holder was sized earlier, picks up the new
     * height once.
     */
    private boolean sizeChanged = false;
    /**
     * Stored, but only thumbHeight is written to the views.
     */
    private int thumbWidth;
    private int thumbHeight;

    private Context context;
    private LayoutInflater inflater;
    private ThumbnailCallback thumbLoader;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public PhotoAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Does nothing until both sizes are positive. Otherwise it gives the thumbnail and the check
     * overlay the same height, so the icon covers the whole image.
     */
    private void applyThumbnailSize(ViewHolder viewHolder) {
        if (thumbWidth <= 0 || thumbHeight <= 0)
            return;

        ViewGroup.LayoutParams params = viewHolder.thumbnail.getLayoutParams();
        params.height = thumbHeight;
        viewHolder.thumbnail.setLayoutParams(params);

        params = viewHolder.checkIcon.getLayoutParams();
        params.height = thumbHeight;
        viewHolder.checkIcon.setLayoutParams(params);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public PhotoData getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift after removeAt.
        return position;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller show on the next
     * refresh.
     */
    public ArrayList<PhotoData> getPhotos() {
        return this.photos;
    }

    public void setThumbSize(int width, int height) {
        this.thumbWidth = width;
        this.thumbHeight = height;
        sizeChanged = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_photo, null);

            viewHolder = new ViewHolder();

            viewHolder.layout = (RelativeLayout) convertView
                    .findViewById(R.id.list_item_main);

            viewHolder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.list_item_thumbnail);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.list_item_check);
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.time_textview);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.list_item_desc);

            // A new row applies the current size itself, so it does not need the flag.
            applyThumbnailSize(viewHolder);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

            // The flag is cleared after the first recycled row is resized.
            if (sizeChanged) {
                applyThumbnailSize(viewHolder);
                sizeChanged = false;
            }
        }

        // Guards against a list that was replaced or shrank since the view system read getCount.
        if (photos == null || photos.size() <= position)
            return convertView;

        PhotoData photo = photos.get(position);

        if (photo == null)
            return convertView;

        // A dated entry, or one with no picture count, uses its own title; otherwise the label is
        // fixed. For example, start time 0 with 3 pictures shows "Photo", and start time 0 with 0
        // pictures shows the title.
        if (photo.getStartTime() > 0 || photo.getPictureCount() == 0)
            viewHolder.titleView.setText(photo.getTitle());
        else
            viewHolder.titleView.setText("Photo");

        if (photo.isSelected())
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.checkIcon.setVisibility(View.GONE);

        if (photo.getPictureCount() == 0) {
            viewHolder.countView.setVisibility(View.GONE);
        } else {
            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.countView.setText(photo.getPictureCount() + "");
        }

        // The id tag lets the thumbnail callback link the ImageView to this photo while the row is
        // reused.
        if (photo.get_id() > 0 && thumbLoader != null) {
            viewHolder.thumbnail.setTag(photo.get_id());
            thumbLoader.bindThumbnail(photo.get_id(), viewHolder.thumbnail, 0,
                    0, MediaStore.Video.Thumbnails.MINI_KIND, false);
        }
        else {
            // The image loader takes URIs, so the plain file path gets the file scheme.
            imageLoader.displayImage("file://" + photo.getFilename(),
                    viewHolder.thumbnail,
                    ImageLoaderConfig.getThumbnailOptions(context), null);
        }

        // Rows are recycled, so this same icon view may later be handed to another photo.
        photo.setCheckIcon(viewHolder.checkIcon);
        photo.setLoaded(true);

        return convertView;
    }

    public void clear() {
        photos.clear();
    }

    public void onPositionChanged(int position) {

    }

    protected void stopLoading() {
        if (thumbLoader != null) {
            thumbLoader.release();
        }
    }

    public void removeAt(int position) {
        // Like clear, this changes only the list; the caller must refresh the view.
        photos.remove(position);
    }

    public void setPhotos(ArrayList<PhotoData> photos) {
        this.photos = photos;
    }

    private class ViewHolder {
        private RelativeLayout layout;
        private ImageView thumbnail;
        private ImageView checkIcon;
        private TextView titleView;
        private TextView countView;
    }
}
