package com.zalravo.blackbox.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalravo.blackbox.common.core.GestureImageView;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.support.ActionFragment;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.ImageLoaderConfig;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.vo.PhotoData;
import com.zalravo.blackbox.vo.Size;

import java.util.ArrayList;

/**
 * Shows the photos of one recording. With a position ("com.zalravo.blackbox.IMAGE_POSITION"), a
 * save time ("saveTime") or a photo list (PhotoData.EXTRA_NAME), it pages through the full images
 * from that photo on; a tap opens the photo in PhotoViewer. With only a start time ("startTime",
 * an album of the gallery), it shows that album's grid, whose tap comes back here with a position.
 * The photos of a start time come from the database, newest first, the same order as the grid.
 */
public class ImagePagerActivity extends PhotoListActivity {

    public static final String EXTRA_IMAGE_POSITION = "com.zalravo.blackbox.IMAGE_POSITION";
    public static final String EXTRA_START_TIME = "startTime";
    public static final String EXTRA_SAVE_TIME = "saveTime";

    private final Logger logger = new Logger(ImagePagerActivity.class);

    private ViewPager pager;
    private ProgressBar progressBar;
    private ArrayList<PhotoData> photos = new ArrayList<>();
    private PhotoListTask loadTask;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private boolean isPagerRequest(Intent intent) {
        return intent.hasExtra(PhotoData.EXTRA_NAME)
                || intent.hasExtra(EXTRA_IMAGE_POSITION)
                || intent.hasExtra(EXTRA_SAVE_TIME);
    }

    @Override
    protected ActionFragment createFragment() {
        return PhotoGridFragment.newInstance(getIntent().getLongExtra(EXTRA_START_TIME, 0L));
    }

    @Override
    protected void setupContent() {
        if (!isPagerRequest(getIntent())) {
            super.setupContent();
            return;
        }

        pager = findViewById(R.id.image_pager);
        progressBar = findViewById(R.id.progressbar_pager);
        pager.setVisibility(View.VISIBLE);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });

        ArrayList<PhotoData> given = getIntent().getParcelableArrayListExtra(PhotoData.EXTRA_NAME);
        if (given != null) {
            showPhotos(given);
            return;
        }

        long startTime = getIntent().getLongExtra(EXTRA_START_TIME, 0L);
        loadTask = new PhotoListTask(this, getSupportFragmentManager(), new BlackboxDatabase(this),
                new PhotoListTask.PhotoListCallback() {
                    @Override
                    public void onStart() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoaded(ArrayList<PhotoData> loaded) {
                        progressBar.setVisibility(View.GONE);
                        showPhotos(loaded);
                    }

                    @Override
                    public void onLoadFailed() {
                        progressBar.setVisibility(View.GONE);
                        logger.error("photos of %d could not be loaded", startTime);
                    }
                });
        loadTask.startTaskWith(startTime);
    }

    private void showPhotos(ArrayList<PhotoData> list) {
        photos = list;
        pager.setAdapter(new ImagePagerAdapter());

        // An explicit position wins; otherwise the photo with the given save time is opened.
        int position = getIntent().getIntExtra(EXTRA_IMAGE_POSITION, -1);
        long saveTime = getIntent().getLongExtra(EXTRA_SAVE_TIME, -1L);
        if (position < 0 && saveTime >= 0) {
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getSavetime() == saveTime) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0 && position < photos.size()) {
            pager.setCurrentItem(position, false);
        }
        updateTitle(pager.getCurrentItem());
    }

    private void updateTitle(int position) {
        if (getSupportActionBar() == null || position < 0 || position >= photos.size()) {
            return;
        }
        getSupportActionBar().setTitle(photos.get(position).getTitle());
        getSupportActionBar().setSubtitle((position + 1) + "/" + photos.size());
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancelTask();
        }
        super.onDestroy();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final PhotoData photo = photos.get(position);

            GestureImageView imageView = new GestureImageView(ImagePagerActivity.this, null);
            imageView.setMaxZoom(4.0f);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ImagePagerActivity.this, PhotoViewer.class);
                    intent.putExtra(PhotoData.EXTRA_NAME, photo);
                    startActivity(intent);
                }
            });

            Size displaySize = AppUtils.getDisplaySize(ImagePagerActivity.this);
            imageLoader.displayImage("file://" + photo.getFilename(), imageView,
                    ImageLoaderConfig.getResizedOptions(ImagePagerActivity.this,
                            displaySize.getWidth(), displaySize.getHeight()));

            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
