/*
 * Full-screen viewer for one photo passed in the intent, with zoom, the photo's title and an
 * address. The address comes from the stored GPS record. When that record has no address, the raw
 * coordinates show first while a background thread geocodes them, updates the text on the UI
 * thread and saves the result. The image loads through the thumbnail callback or from its file,
 * and once loading ends in any way the progress bar hides and the close button shows. onDestroy
 * releases the loader and interrupts the geocoding thread.
 */
package com.zalravo.blackbox.gallery;

import android.graphics.Bitmap;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.core.GestureImageView;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.support.BaseActivity;
import com.zalravo.blackbox.util.AddressResolver;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.ImageLoaderConfig;
import com.zalravo.blackbox.util.ThumbnailCallback;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.PhotoData;
import com.zalravo.blackbox.vo.Size;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoViewer extends BaseActivity {
    private PhotoData photo;

    private ProgressBar progressBar;
    private ImageButton backButton;
    private ImageButton closeButton;

    private ThumbnailCallback thumbnailLoader;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private GpsData gpsData;
    private BlackboxDatabase database;
    private Thread geocodeThread;

    /**
     * Either button closes the viewer.
     */
    private android.view.View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton || v == closeButton) {
                finish();
            }
        }
    };

    /**
     * The title bar turns transparent so it overlays the loaded image.
     */
    private void showLoadedImage() {
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.titlebar);
        topBar.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));

        progressBar.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (AppSettings.isAutoStartEnabled(getContext())) {
            // The window flags are set before super.onCreate, which must happen before the content
            // view is created.
            getWindow().setFlags(1024, 1024);
        }
        super.onCreate(savedInstanceState);
        photo = getIntent().getParcelableExtra(PhotoData.EXTRA_NAME);
        // Without a photo the activity finishes before inflating its layout, so no views are
        // touched.
        if (photo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_photo_viewer);

        database = new BlackboxDatabase(this);
        // The GPS record is looked up by the photo's location index; null means no location data.
        gpsData = database.getGpsDataById(photo.getLocationIdx());

        TextView titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText(photo.getTitle());

        String locationString = null;
        final TextView addressView = (TextView) findViewById(R.id.location_textview);
        if (gpsData != null) {
            if (gpsData.getAddress() == null || "".equals(gpsData.getAddress())) {
                // Longitude comes first here, and the text stays until geocoding returns an
                // address.
                addressView.setText(gpsData.getLon() + "," + gpsData.getLat());
                geocodeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Geocoder geocoder = new Geocoder(PhotoViewer.this);
                        // LatLng takes latitude first, the reverse of the text shown above.
                        LatLng latLng = new LatLng(gpsData.getLat(), gpsData.getLon());
                        final String address = AddressResolver.getAddressFromLatLng(getContext(), geocoder, latLng);
                        // A null address leaves the coordinates on screen and writes nothing to
                        // the database.
                        if (address != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addressView.setText(address);
                                }
                            });

                            // 조회된 주소정보를 DB에 저장
                            database.updateStringColumn("TLOCATION", "IDX", gpsData.getIdx(), "ADDRESS", address);
                            // The photo row gets the same address, so it no longer needs
                            // geocoding.
                            database.updateStringColumn("TPHOTO", "IDX", photo.getIdx(), "ADDRESS", address);
                        }
                    }
                });
                geocodeThread.start();
            }
            else {
                locationString = ValueUtils.stringOrDefault(gpsData.getAddress(), AppUtils.getLocalizedString(getBaseContext(), R.string.unknown_address));
                addressView.setText(locationString);
            }
        }
        else {
            locationString = AppUtils.getLocalizedString(getBaseContext(), R.string.unknown_address);
            addressView.setText(locationString);
        }

        backButton = (ImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(closeListener);

        closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(closeListener);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        GestureImageView view = (GestureImageView) findViewById(R.id.photo_view);
        // Zooming in is capped at four times.
        view.setMaxZoom(4.0f);

        Size displaySize = AppUtils.getDisplaySize(this);

        if (photo.get_id() > 0 && thumbnailLoader != null) {
            view.setTag(photo.get_id());
            thumbnailLoader.bindThumbnail(photo.get_id(), view, 0, 0,
                    2, false);

        }
        else {
            // Resized options bound the decoded bitmap by the screen size. All three end callbacks
            // call showLoadedImage, so the spinner never stays up.
            imageLoader.displayImage("file://" + photo.getFilename(), view,
                    ImageLoaderConfig.getResizedOptions(this,
                            displaySize.getWidth(), displaySize.getHeight()),
                    new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
                            showLoadedImage();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                      com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                            showLoadedImage();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            showLoadedImage();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
        }

        if (geocodeThread != null) {
            // The reference is dropped after the interrupt, so it is not interrupted a second
            // time.
            geocodeThread.interrupt();
            geocodeThread = null;
        }

        super.onDestroy();
    }
}
