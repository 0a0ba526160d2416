package com.zalravo.blackbox.recode.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.photo.PhotoSaveTask;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.PhotoData;

/**
 * Snapshot: the photo button asks the camera for one preview frame; the frame becomes a JPEG file with a TPHOTO
 * row and, with a GPS fix, a TLOCATION row. The camera frame is played by Robolectric's camera shadow; the host's
 * YuvImage cannot encode JPEG, so the YUV frame's bytes are not checked (the JPEG frame path is).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapshotJobTest {

    private final RecorderHarness device = new RecorderHarness();

    @After
    public void tearDown() {
        device.destroy();
    }

    @Test
    public void photoButtonWhileRecording_savesJpegWithPhotoAndLocationRows() throws Exception {
        RecorderService service = device.startRecording();
        Location fix = new Location("gps");
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setTime(System.currentTimeMillis());
        service.onLocationChanged(fix);
        RecorderHarness.idle(100);

        service.previewController.control.takePicture();
        Camera camera = service.getRecorderView().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // one NV21 frame

        BlackboxDatabase db = new BlackboxDatabase(device.app);
        assertTrue("TPHOTO row", RecorderHarness.await(() -> db.getPhotoCount() > 0, 5000));
        PhotoData photo = db.getAllPhotos("yyyy-MM-dd").get(0);
        File file = new File(photo.getFilename());
        assertTrue(file.getPath(), file.isFile());
        // (The host's YuvImage cannot encode JPEG, so the file's bytes are not checked here.)
        assertEquals(file.length(), photo.getFilesize());
        assertEquals("photo tied to the running recording", 2, photo.getType());
        GpsData location = db.getGpsDataById(photo.getLocationIdx());
        assertNotNull("TLOCATION row", location);
        assertEquals(37.5665, location.getLat(), 1e-6);
    }

    @Test
    public void standaloneJpegFrame_savedWithoutLocation_undecodableFrameSavesNothing() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        List<PhotoData> saved = new ArrayList<>();
        new PhotoSaveTask(device.app, jpeg.toByteArray(), 256, 64, 48, 0L, saved::add, true, 0).startTaskWith(null);
        assertTrue(RecorderHarness.await(() -> !saved.isEmpty(), 5000));
        BlackboxDatabase db = new BlackboxDatabase(device.app);
        PhotoData photo = db.getAllPhotos("yyyy-MM-dd").get(0);
        assertTrue(new File(photo.getFilename()).isFile());
        assertEquals("a photo with no recording is standalone", 1, photo.getType());
        assertEquals("no fix, no location row", 0, photo.getLocationIdx());

        new PhotoSaveTask(device.app, new byte[] {1, 2, 3}, 256, 64, 48, 0L, saved::add, true, 0).startTaskWith(null);
        RecorderHarness.await(() -> saved.size() > 1, 1000);
        assertEquals(1, saved.size());
        assertEquals("an undecodable frame adds no row", 1, db.getPhotoCount());
    }
}
