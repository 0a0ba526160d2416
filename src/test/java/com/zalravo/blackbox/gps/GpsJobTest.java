package com.zalravo.blackbox.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.GnssStatus;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import com.zalravo.blackbox.ProcessState;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.photo.GeocodeTask;
import com.zalravo.blackbox.photo.SubtitleWriteTask;
import com.zalravo.blackbox.recode.GpsRecorder;
import com.zalravo.blackbox.util2.LocationUtils;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;

/**
 * GPS: platform GPS fixes become TLOCATION rows with a reverse-geocoded address, and each clip gets an SRT
 * subtitle with one cue per second.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsJobTest.AddressBook.class)
public class GpsJobTest {

    /** The geocoding service: answers every coordinate with one street address. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, String.format(Locale.US, "%.4f Main St", latitude));
            return Collections.singletonList(address);
        }
    }

    private static final long START = 1_600_000_000_000L;
    private Application app;
    private BlackboxDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProcessState.reset();
        db = new BlackboxDatabase(app);
    }

    private static Location fix(double lat, long time, float speed, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(127.0);
        location.setTime(time);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void await(AsyncTask<?, ?, ?> task) throws InterruptedException {
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    private List<GpsData> awaitRows(int count) throws InterruptedException {
        List<GpsData> rows = db.getGpsDataList(START);
        for (int i = 0; i < 500 && (rows.size() < count || rows.get(count - 1).getAddress() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            rows = db.getGpsDataList(START);
        }
        return rows;
    }

    private String writeSubtitle(long seconds) throws Exception {
        File clip = new File(app.getExternalFilesDir(null), "clip.mp4");
        MovieData movie = new MovieData();
        movie.setFilename(clip.getPath());
        movie.setStarttime(START);
        movie.setEndtime(START + seconds * 1000L);
        SubtitleWriteTask task = new SubtitleWriteTask(app, db, movie);
        task.startTask();
        await(task);
        File srt = new File(app.getExternalFilesDir(null), "clip.srt");
        return srt.exists() ? new String(Files.readAllBytes(srt.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static String cue(int index, String stamp, String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return index + "\n" + stamp + "\n[" + format.format(new Date(START + index * 1000L)) + "]    " + text + "\n";
    }

    /**
     * While a clip records, the service hands each platform fix (tagged with the clip's start time) to GpsRecorder,
     * as RecorderService.onLocationChanged and BasePreviewPresenter.onGpsUpdate do; each fix becomes a TLOCATION
     * row with its address, and the clip's SRT shows time, speed, position and address per second.
     */
    @Test
    public void fixesBecomeRowsWithAddressAndSubtitle() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final List<GpsData> loaded = new ArrayList<>();
        final GpsRecorder recorder = new GpsRecorder(app, "test", new GeocodeTask.GeocodeListener() {
            @Override
            public void onAddressLoaded(GpsData gpsData) {
                loaded.add(gpsData);
            }
        });
        AndroidGpsProvider provider = new AndroidGpsProvider(app, new GpsListener() {
            public void onLocationChanged(Location location) {
                GpsData data = LocationUtils.toGpsData(location);
                data.setStarttime(START);
                data.setPlaytime((int) ((location.getTime() - START) / 1000));
                data.setLoadAddressOnly(false);
                data.setMyOrder(true);
                recorder.enqueue(data);
            }

            public void onFixCountChanged(int fixCount) {
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }
        });
        provider.start();

        locations.simulateLocation(fix(37.5, START + 200, 10f, 5f));
        assertEquals(1, awaitRows(1).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        locations.simulateLocation(fix(37.5001, START + 1300, 10f, 5f));
        assertEquals(2, awaitRows(2).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        locations.simulateLocation(fix(37.5002, START + 2400, 0f, 5f));
        List<GpsData> rows = awaitRows(3);
        recorder.stop();
        provider.stop();

        assertEquals(3, rows.size());
        assertEquals(37.5001, rows.get(1).getLat(), 1e-9);
        assertEquals(START + 1300, rows.get(1).getTimestamp());
        assertEquals(1, rows.get(1).getPlaytime());
        assertEquals("37.5001 Main St", rows.get(1).getAddress());
        assertEquals("37.5002 Main St", rows.get(2).getAddress());
        assertFalse(loaded.isEmpty());

        // 10 m/s is 36 km/h; a single zero after a moving reading shows the previous speed.
        assertEquals(cue(0, "00:00:00,000 --> 00:00:01,000", "36Km/h") + "37.5,127\n37.5000 Main St\n\n"
                        + cue(1, "00:00:01,000 --> 00:00:02,000", "36Km/h") + "37.5001,127\n37.5001 Main St\n\n"
                        + cue(2, "00:00:02,000 --> 00:00:03,000", "36Km/h") + "37.5002,127\n37.5002 Main St\n\n",
                writeSubtitle(3));
    }

    /**
     * The provider drops fixes with no, zero or poor (over 50 m) accuracy or an impossible position, reports the satellites used in the fix, and with fewer than 3 of them resends the last moving fix at speed 0
     * (the car has stopped under a roof); the GPS switch is passed on.
     */
    @Test
    public void providerFiltersFixesAndResendsStoppedFixOnSatelliteLoss() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        final List<Location> fixes = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        AndroidGpsProvider provider = new AndroidGpsProvider(app, new GpsListener() {
            public void onLocationChanged(Location location) {
                fixes.add(location);
            }

            public void onFixCountChanged(int fixCount) {
                events.add("fix " + fixCount);
            }

            public void onProviderDisabled(String provider) {
                events.add("off " + provider);
            }

            public void onProviderEnabled(String provider) {
                events.add("on " + provider);
            }
        });
        provider.start();

        long now = Calendar.getInstance().getTimeInMillis();
        provider.onLocationChanged(fix(37.5, now - 3000, 12f, 0f));
        provider.onLocationChanged(fix(37.5, now - 3000, 12f, 80f));
        provider.onLocationChanged(fix(95.0, now - 3000, 12f, 5f));
        assertTrue(fixes.isEmpty());
        provider.onLocationChanged(fix(37.5, now - 3000, 12f, 5f));
        assertEquals(1, fixes.size());

        GnssStatus.Builder three = new GnssStatus.Builder();
        GnssStatus.Builder two = new GnssStatus.Builder();
        for (int i = 1; i <= 4; i++) {
            three.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30f, 10f, 10f, false, false, i <= 3, false, 0f, false, 0f);
            two.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30f, 10f, 10f, false, false, i <= 2, false, 0f, false, 0f);
        }
        locations.simulateGnssStatus(three.build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
        locations.simulateGnssStatus(two.build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fixes.size());
        assertEquals(0f, fixes.get(1).getSpeed(), 0f);
        assertEquals(37.5, fixes.get(1).getLatitude(), 1e-9);
        assertTrue(fixes.get(1).getTime() >= now);
        // Once stopped, losing satellites again sends nothing more.
        locations.simulateGnssStatus(two.build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fixes.size());

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fix 3, fix 2, fix 2, off gps]", events.toString());
        provider.stop();
    }

    /**
     * Offline the fix is stored without an address; an address-only request (recorder idle) resolves the address
     * but stores no row; with address lookup off nothing is looked up.
     */
    @Test
    public void geocodeNeedsNetworkAndStoresOnlyRecordingFixes() throws Exception {
        GpsData recording = new GpsData(37.5, 127.0, 0, START + 100, 10f, 5f, 0f);
        recording.setStarttime(START);
        recording.setMyOrder(true);
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        await(new GeocodeTask(app, null).startTaskWith(recording));
        List<GpsData> rows = db.getGpsDataList(START);
        assertEquals(1, rows.size());
        assertNull(rows.get(0).getAddress());
        assertNull(recording.getAddress());

        shadowOf(network).setActiveNetworkInfo(online);
        GpsData idle = new GpsData(37.6, 127.0, 0, START + 200, 0f, 5f, 0f);
        idle.setStarttime(START);
        idle.setLoadAddressOnly(true);
        await(new GeocodeTask(app, null).startTaskWith(idle));
        assertEquals("37.6000 Main St", idle.getAddress());
        assertEquals(1, db.getGpsDataList(START).size());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_date_stamp), false).commit();
        GpsData noLookup = new GpsData(37.7, 127.0, 0, START + 300, 0f, 5f, 0f);
        noLookup.setStarttime(START);
        noLookup.setMyOrder(true);
        await(new GeocodeTask(app, null).startTaskWith(noLookup));
        assertNull(noLookup.getAddress());
        assertEquals(2, db.getGpsDataList(START).size());
    }

    /**
     * SRT rules: a second without a reading gets a cue at speed 0 without position; a reading without address or
     * position takes the previous one's; speeds in MPH when that unit is set; a subtitle type other than SRT writes
     * no file.
     */
    @Test
    public void subtitleFillsGapsAndFollowsSettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_speed_unit), "0").commit();
        GpsData first = new GpsData(37.5, 127.25, 0, START + 100, 20f, 5f, 0f);
        first.setStarttime(START);
        first.setAddress("Seoul");
        db.insertGpsData(first);
        GpsData noAddress = new GpsData(0, 0, 0, START + 2100, 20f, 5f, 0f);
        noAddress.setStarttime(START);
        db.insertGpsData(noAddress);

        // 20 m/s is 72 km/h, 44 mph.
        assertEquals(cue(0, "00:00:00,000 --> 00:00:01,000", "44MPH") + "37.5,127.25\nSeoul\n\n"
                        + cue(1, "00:00:01,000 --> 00:00:02,000", "0MPH") + "\n"
                        + cue(2, "00:00:02,000 --> 00:00:03,000", "44MPH") + "37.5,127.25\nSeoul\n\n",
                writeSubtitle(3));

        new File(app.getExternalFilesDir(null), "clip.srt").delete();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_subtitle_type), "1").commit();
        assertNull(writeSubtitle(3));
    }
}
