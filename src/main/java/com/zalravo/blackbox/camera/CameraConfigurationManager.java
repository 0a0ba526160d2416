/*
 * Builds and applies legacy Camera parameters from values stored in RecordPreferences.
 * initFromCameraParameters computes a preview size, and setParametersTypeB applies it when no
 * profile or custom size is given, so the first must run before that branch is reached. Each
 * setter such as setFlash or setScene applies one parameter at once and saves it. The matching
 * getter reads that value back with a default, and setParametersTypeB uses these getters to
 * rebuild the whole configuration on the next call. Preview sizes for video come from a three-pass
 * nearest-size search in getOptimalPreviewSize.
 */
package com.zalravo.blackbox.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.recode.VideoSize;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public final class CameraConfigurationManager
{

    private final YWMLog logger = new YWMLog(CameraConfigurationManager.class);

    private final Context context;
    /**
     * Set in initFromCameraParameters and used only as the input to the preview size search there.
     */
    private Point screenResolution;
    /**
     * Preview size picked in initFromCameraParameters; it stays null until that runs, and it is
     * used by the fallback branch of setParametersTypeB and returned by getScreenResolution.
     */
    private Point cameraResolution;

    public CameraConfigurationManager(Context context)
    {
        this.context = context;
    }

    /**
     * Reads, one time, values from the camera that are needed by the app.
     */
    public void initFromCameraParameters(Camera camera)
    {
        Camera.Parameters parameters = camera.getParameters();

        screenResolution = AndroidUtil.getCameraScreenPoint(context);

        cameraResolution = CameraConfUtils.findBestPreviewSizeValue(parameters, screenResolution);
    }

    public void setDesiredCameraParameters(Camera camera,
                                           CamcorderProfile camcorderProfile,
                                           int frontOrBackCameraId,
                                           boolean safeMode)
    {
        // Passes its arguments unchanged to setParametersTypeB.
        setParametersTypeB(camera, camcorderProfile, frontOrBackCameraId, safeMode);
    }

    public void setParametersTypeB(Camera camera,
                                    CamcorderProfile camcorderProfile,
                                    int frontOrBackCameraId,
                                    boolean safeMode) {

        // Every change below goes into this one Parameters object, and none reaches the camera
        // until the single setParameters call at the end.
        Camera.Parameters parameters = camera.getParameters();

        // With no parameters, the camera is left exactly as it was.
        if (parameters == null) {
            logger.w("Device error: no camera parameters are available. Proceeding without configuration.");
            return;
        }

        // Besides this log, safe mode only changes how the focus mode is picked below; the stored
        // flash, exposure, white balance, effect, scene and zoom are still applied.
        if (safeMode) {
            logger.w("In camera config safe mode -- most settings will not be honored");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            parameters.setPreviewFormat(ImageFormat.NV21);
        } else {
            parameters.setPreviewFormat(ImageFormat.NV16);
        }

        // The stored flash string defaults to off when nothing is saved, and it is applied without
        // checking it against the supported modes.
        String defaultFlashMode = RecordPreferences.getString(context, context.getString(R.string.preference_camera_flash), Camera.Parameters.FLASH_MODE_OFF);
        parameters.setFlashMode(defaultFlashMode);

        int defaultExposurePoint = getExposurePointValue();
        parameters.setExposureCompensation(defaultExposurePoint);

        String defaultWhiteBalance = getWhiteBalanceValue();
        parameters.setWhiteBalance(defaultWhiteBalance);

        String defaultEffect = getEffectValue();
        parameters.setColorEffect(defaultEffect);

        String defaultScene = getSceneValue();
        parameters.setSceneMode(defaultScene);

        // The stored zoom comes back clamped to what this camera supports.
        int defaultZoom = getZoomValue(parameters);
        parameters.setZoom(defaultZoom);

        // Safe mode picks from the modes the camera supports and ignores any saved choice; a null
        // result leaves the focus mode unchanged.
        String focusMode  = null;
        if (safeMode)
        {
            focusMode = findFocusValue(parameters.getSupportedFocusModes());
        }
        else
        {
            focusMode = getFocusModeValue(parameters);
        }
        if (focusMode != null)
        {
            parameters.setFocusMode(focusMode);
        }

        // Preview size order: the profile's frame size first, then the user's custom size, then
        // the size computed in initFromCameraParameters.
        if(camcorderProfile != null)
        {
            setVideoSize(parameters, new VideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight));
        }
        else
        {
            // 1000: custom video size selected by the user
            if(RecordPreferences.getVideoQuality(context) == 1000)
            {
                setVideoSize(parameters, RecordPreferences.getSelectedVideoSize(context));
            }
            else
            {
                parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
            }
        }

        // Picture format, size and JPEG quality are set last, still before the single apply below.
        setPhotoCameraParams(parameters);
        camera.setParameters(parameters);
    }

    /**
     * Picks the largest or smallest supported frame rate, and changes nothing when the camera
     * reports no list.
     */
    private void setPreviewFrameRate(Camera.Parameters parameters, boolean isMax)
    {
        List<Integer> supportedFrameRates = parameters.getSupportedPreviewFrameRates();
        if (supportedFrameRates != null)
        {
            Integer maxFrameRate = Collections.max(supportedFrameRates);
            Integer minFrameRate = Collections.min(supportedFrameRates);
            parameters.setPreviewFrameRate(isMax ? maxFrameRate : minFrameRate);
        }
    }

    /**
     * Takes the last entry of the reported range list when isMax is true and the first entry
     * otherwise, so the result follows the list order and not a comparison of ranges.
     */
    private void setPreviewFpsRate(Camera.Parameters parameters, boolean isMax)
    {
        List<int[]> supportedFpsRates = parameters.getSupportedPreviewFpsRange();
        if (supportedFpsRates != null)
        {
            int index = isMax ? supportedFpsRates.size() - 1 : 0;
            int fpsMin = supportedFpsRates.get(index)[0];
            int fpsMax = supportedFpsRates.get(index)[1];
            parameters.setPreviewFpsRange(fpsMin, fpsMax);
            logger.i("preview fps: " + fpsMin + ", " + fpsMax);
        }
    }

    /**
     * Returns the preview size from initFromCameraParameters, not the screen point, and null
     * before that method runs.
     */
    public Point getScreenResolution() {
        return cameraResolution;
    }

    /**
     * Falls back to the requested size only when getOptimalPreviewSize returns null, which happens
     * just for a null or empty size list.
     */
    private void setVideoSize(Camera.Parameters parameters, VideoSize videoSize)
    {
        Camera.Size optimalSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), videoSize.getWidth(), videoSize.getHeight());
        if(optimalSize != null)
        {
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);
        }
        else
        {
            parameters.setPreviewSize(videoSize.getWidth(), videoSize.getHeight());
        }
    }

    /**
     * Any exception in this block is caught and ignored, and whatever was already set on camParams
     * stays in place.
     */
    private void setPhotoCameraParams(Camera.Parameters camParams)
    {
        try
        {
            VideoSize size = RecordPreferences.getSnapshotResolutionValue(context);
            Point bestSize = CameraConfUtils.findBestPictureSizeValue(camParams, new Point(size.getWidth(), size.getHeight()));

            camParams.setPictureFormat(ImageFormat.JPEG);
            if (bestSize != null)
            {
                camParams.setPictureSize(bestSize.x, bestSize.y);
            }
            camParams.setJpegQuality(RecordPreferences.getSnapshotQualityValue(context));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * True for hours before 7 or from 18 on; 06:59 and 18:00 give true, 12:00 gives false.
     */
    private boolean isNight()
    {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        int am_pm = calendar.get(Calendar.AM_PM);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        return hour < 7 || 18 <= hour;
    }

    /**
     * Returns the first desired value, in argument order, that the camera supports, so that order
     * sets the priority; it returns null when none match or the supported list is null.
     */
    public String findSettableValue(Collection<String> supportedValues, String... desiredValues)
    {
        if (supportedValues != null)
        {
            for (String desiredValue : desiredValues)
            {
                if (supportedValues.contains(desiredValue))
                {
                    return desiredValue;
                }
            }
        }
        return null;
    }

    /**
     * Stored flash type 0 maps to auto and 1 to on; any other value maps to off, written through
     * the raw flash-mode key.
     */
    public void turnOnFlash(Camera camera) {
        int flashType = RecordPreferences.getCameraFlashType(context);
        Camera.Parameters parameters = camera.getParameters();
        if(flashType == 0)
        {
            parameters.set("flash-mode", "auto");
        }
        else if(flashType == 1)
        {
            parameters.set("flash-mode", "on");
        }
        else
        {
            parameters.set("flash-mode", "off");
        }
        camera.setParameters(parameters);
    }

    public void turnOffFlash(Camera camera)
    {
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("flash-mode", "off");
        camera.setParameters(parameters);
    }

    /**
     * Needs an exact match of width and height, so it returns false for an empty list.
     */
    public boolean isExistPreviewSize(List<Camera.Size> sizes, VideoSize videoSize)
    {
        for (Camera.Size size : sizes)
        {
            if(size.width == videoSize.getWidth() && size.height == videoSize.getHeight())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Only works out the mode and applies nothing: for torch on it picks the first supported of
     * torch, on and auto, and for off it picks off if supported, else null.
     */
    public String doSetTorch(Camera.Parameters parameters, boolean newSetting) {
        String flashMode = null;
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (newSetting) {
            flashMode = findSettableValue(supportedFlashModes,
                    Camera.Parameters.FLASH_MODE_TORCH,
                    Camera.Parameters.FLASH_MODE_ON,
                    Camera.Parameters.FLASH_MODE_AUTO);
        } else {
            flashMode = findSettableValue(supportedFlashModes,
                    Camera.Parameters.FLASH_MODE_OFF);
        }
        return flashMode;
    }

    /**
     * The saved flash value wins. With nothing saved the default is off, or null on a camera whose
     * supported list lacks off, and null parameters give off.
     */
    public String getFlashValue(Camera.Parameters parameters) {
        String flashMode = RecordPreferences.getString(
                context,
                context.getString(R.string.preference_camera_flash),
                parameters != null ? findSettableValue(
                        parameters.getSupportedFlashModes(),
                        Camera.Parameters.FLASH_MODE_OFF) : Camera.Parameters.FLASH_MODE_OFF);
        return flashMode;
    }

    /**
     * Null parameters throw before anything changes, and a null flash value neither changes the
     * camera nor saves anything.
     */
    public void setFlash(Camera camera, String flashValue) throws Exception {
        Camera.Parameters parameters = camera.getParameters();
        if(parameters == null) { throw new Exception(); }
        if (flashValue != null) {
            parameters.setFlashMode(flashValue);
            camera.setParameters(parameters);
            RecordPreferences.setString(context, context.getString(R.string.preference_camera_flash), flashValue);
        }
    }

    /**
     * A null focus value returns at once, before the parameters are even read.
     */
    public void setFocusMode(Camera camera, String focusValue) throws Exception {
        if (focusValue != null) {
            Camera.Parameters parameters = camera.getParameters();
            if(parameters == null) { throw new Exception(); }
            parameters.setFocusMode(focusValue);
            camera.setParameters(parameters);
            RecordPreferences.setString(context, context.getString(R.string.preference_camera_focus), focusValue);
        }
    }

    /**
     * The value is saved as given, and setParametersTypeB applies the same value again on its next
     * run.
     */
    public void setExposure(Camera camera, int pointValue) throws Exception {
        Camera.Parameters parameters = camera.getParameters();
        if(parameters == null) { throw new Exception(); }
        parameters.setExposureCompensation(pointValue);
        camera.setParameters(parameters);
        RecordPreferences.setInt(context, context.getString(R.string.preference_camera_exposure), pointValue);
    }

    public int getExposurePointValue() {
        int value = RecordPreferences.getInt(
                context,
                context.getString(R.string.preference_camera_exposure), 0);
        return value;
    }

    /**
     * A saved focus mode always wins; the supported-mode default is used only when nothing is
     * saved.
     */
    public String getFocusModeValue(Camera.Parameters parameters) {
        String defaultFocus = parameters == null ? null : findFocusValue(parameters.getSupportedFocusModes());
        String focus = RecordPreferences.getString(
                context, context.getString(R.string.preference_camera_focus),
                defaultFocus);
        return focus;
    }

    /**
     * Priority: continuous video (API 9 and up), auto, infinity, then macro and EDOF; a camera
     * offering only fixed and macro gets macro, and one with none of these gets null.
     */
    private String findFocusValue(Collection<String> supportedFocusModes)
    {
        String defaultFocus = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            defaultFocus = findSettableValue(
                    supportedFocusModes,
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                    Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_INFINITY);
        } else {
            defaultFocus = findSettableValue(
                    supportedFocusModes,
                    Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_INFINITY);
        }
        if (defaultFocus == null) {
            defaultFocus = findSettableValue(
                    supportedFocusModes,
                    Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_EDOF);
        }
        return defaultFocus;
    }

    /**
     * Like the other setters, it applies the value at once and saves it, so setParametersTypeB
     * restores it through getSceneValue.
     */
    public void setScene(Camera camera, String sceneValue) throws Exception {
        Camera.Parameters parameters = camera.getParameters();
        if(parameters == null) { throw new Exception(); }
        parameters.setSceneMode(sceneValue);
        camera.setParameters(parameters);
        RecordPreferences.setString(context, context.getString(R.string.preference_camera_scene), sceneValue);
    }

    public String getSceneValue() {
        String scene = RecordPreferences.getString(
                context,
                context.getString(R.string.preference_camera_scene),
                Camera.Parameters.SCENE_MODE_AUTO);
        return scene;
    }

    /**
     * Clamps the saved zoom: 0 when zoom is unsupported, the maximum when the saved value is above
     * it; a saved 40 with a maximum of 30 gives 30. Null parameters return the saved value
     * unchanged.
     */
    public int getZoomValue(Camera.Parameters parameters) {
        int value = RecordPreferences.getZoomValue(context);

        if (parameters != null && (!parameters.isZoomSupported() || value > parameters.getMaxZoom())) {
            value = parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
        }
        return value;
    }

    public void setEffects(Camera camera, String effects) throws Exception {
        Camera.Parameters parameters = camera.getParameters();
        if(parameters == null) { throw new Exception(); }
        parameters.setColorEffect(effects);
        camera.setParameters(parameters);
        RecordPreferences.setString(context, context.getString(R.string.preference_camera_effects), effects);
    }

    public String getEffectValue() {
        String effect = RecordPreferences.getString(context,
                context.getString(R.string.preference_camera_effects),
                Camera.Parameters.EFFECT_NONE);
        return effect;
    }

    public void setWhiteBalance(Camera camera, String whiteBalance) throws Exception {
        Camera.Parameters parameters = camera.getParameters();
        if(parameters == null) { throw new Exception(); }
        parameters.setWhiteBalance(whiteBalance);
        camera.setParameters(parameters);
        RecordPreferences.setString(context, context.getString(R.string.preference_camera_whitebalance), whiteBalance);
    }

    public String getWhiteBalanceValue() {
        String whiteBalance = RecordPreferences.getString(
                context,
                context.getString(R.string.preference_camera_whitebalance),
                Camera.Parameters.WHITE_BALANCE_AUTO);
        return whiteBalance;
    }

    /**
     * Three passes, each keeping the size whose height is nearest the target, and the first one
     * found on a tie. Pass one requires an aspect ratio within 0.1 of w/h and a width no more than
     * 1.5 times w. Pass two drops the ratio rule, and pass three drops both rules.
     */
    public Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h)
    {
        final double ASPECT_TOLERANCE = 0.1;
        final double MAX_FACTOR = 1.5;

        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes)
        {
            double ratio = (double) size.width / size.height;

            double factor = (double) size.width / w;
            // For a 1280x720 target, 1920x1080 passes (factor 1.5), while 2560x1440 is skipped
            // (factor 2).
            if(factor > MAX_FACTOR) continue;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;

            if (Math.abs(size.height - targetHeight) < minDiff)
            {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null)
        {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes)
            {
                double factor = (double) size.width / w;
                if(factor > MAX_FACTOR) continue;

                if (Math.abs(size.height - targetHeight) < minDiff)
                {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        // This last pass has no filter, so any non-empty list yields a size.
        if(optimalSize == null)
        {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes)
            {
                if (Math.abs(size.height - targetHeight) < minDiff)
                {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }
}
