/*
 * Reads camera settings stored in AppSettings, chooses fallbacks the device supports, and writes
 * them into android.hardware.Camera parameters. Each setter fetches the camera's current
 * Parameters, changes one value, pushes it back with setParameters and then saves the value. Each
 * getter reads the saved value, falling back to a fixed or computed default. applyParameters
 * gathers the stored settings, preview size, frame rate and picture settings into one Parameters
 * object and pushes it once at the end. When no CamcorderProfile is given and the contrast-level
 * check fails, applyParameters reads the previewSize field, so initPreviewSize must have been
 * called first.
 */
package com.zalravo.blackbox.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.os.Build;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.vo.media.VideoSize;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CameraConfigurator {


	private final Logger log = new Logger(CameraConfigurator.class);
	
	public CameraConfigurator(Context context){

		this.context = context;
	}
	
	/**
	 * A null preference changes nothing. Missing parameters raise a bare Exception before anything
	 * is set. setParameters runs before the save, so a value the camera rejects with a runtime
	 * exception is never stored.
	 */
	public void setFlashMode(Camera camera, String preference) throws Exception {

		Camera.Parameters parameters = camera.getParameters();

		if(parameters == null) {
			throw new Exception();
		}

		if(preference != null){
			parameters.setFlashMode(preference);
			camera.setParameters(parameters);

			AppSettings.putPreference(context, context.getString(R.string.camera_preference_flash_mode), preference);
		}
	}

	/**
	 * Uses the same fetch, apply, push, then save order as setFlashMode.
	 */
	public void setColorEffect(Camera camera, String preference) throws Exception {
		Camera.Parameters parameters = camera.getParameters();
		if(parameters == null) {
			throw new Exception();
		}	
		
		parameters.setColorEffect(preference);
		camera.setParameters(parameters);
		
		AppSettings.putPreference(context, context.getString(R.string.camera_preference_color_effect), preference);
	}

	public void setSceneMode(Camera camera, String preference) throws Exception {
		Camera.Parameters parameters = camera.getParameters();
		
		if(parameters == null) {
			throw new Exception();
		}
		
		parameters.setSceneMode(preference);
		camera.setParameters(parameters);
		
		AppSettings.putPreference(context, context.getString(R.string.camera_preference_scene_mode), preference);
	}
	
	public void setExposureCompensation(Camera camera, int compensation) throws Exception {
		Camera.Parameters parameters = camera.getParameters();
		
		if(parameters == null) {
			throw new Exception();
		}
		
		parameters.setExposureCompensation(compensation);
		camera.setParameters(parameters);
		
		// Saved as an int preference, which getExposureCompensation reads back with a default of
		// 0.
		AppSettings.putIntPreference(context, context.getString(R.string.camera_preference_exposure_compensation), compensation);
	}
	
	/**
	 * A null preference is a no-op, and parameters are fetched only when there is a value to set.
	 */
	public void setFocusMode(Camera camera, String preference) throws Exception {
		if(preference != null){
			Camera.Parameters parameters = camera.getParameters();
			
			if(parameters == null) {
				throw new Exception();
			}
			
			parameters.setFocusMode(preference);
			camera.setParameters(parameters);
			
			AppSettings.putPreference(context, context.getString(R.string.camera_preference_focus_mode), preference);
		}
	}
	
	
	
	
	
	
	/**
	 * A stored preference wins. Otherwise the fallback is "off" when parameters is null. With
	 * parameters, firstSupported returns "off" only if the device lists it, so the fallback
	 * becomes null when "off" is missing or the list is null.
	 */
	public String getFlashMode(Camera.Parameters parameters) {
		String appDefault = "off";
		if(parameters != null){
			Collection<String> supportedFlashModes = parameters.getSupportedFlashModes();
			final String auto = firstSupported(supportedFlashModes, appDefault);
			appDefault = auto;
		}
		
		return AppSettings.getPreference(context, context.getString(R.string.camera_preference_flash_mode), appDefault);
	}
	
	public String getColorEffect() {
		return AppSettings.getPreference(context, 
				context.getString(R.string.camera_preference_color_effect), "none");
	}

	public String getSceneMode() {
		String appDefault = "auto";
		return AppSettings.getPreference(context, context.getString(R.string.camera_preference_scene_mode), appDefault);
	}

	public String getWhiteBalance() {
		String appDefault = "auto";
		return AppSettings.getPreference(context, context.getString(R.string.camera_preference_white_balance), appDefault);
	}

	public int getExposureCompensation() {
		return AppSettings.getPreferenceInt(context, 
				context.getString(R.string.camera_preference_exposure_compensation), 0);
	}

	/**
	 * The starting value comes from AppSettings.getCountdownSeconds and is returned unchanged when
	 * parameters is null. It is 0 when zoom is unsupported, and otherwise it is capped at
	 * getMaxZoom: a stored 40 with a maximum of 30 gives 30.
	 */
	public int getZoom(Camera.Parameters parameters) {
		int zoom = AppSettings.getCountdownSeconds(context);

		if(parameters == null) return zoom;

		if(!parameters.isZoomSupported()) return 0;

		int maxZoom = parameters.getMaxZoom();

		if(zoom > maxZoom){
			zoom = maxZoom;
		}
		
		return zoom;
	}
	
	/**
	 * The fallback is the first supported mode from pickFocusMode, or null when parameters is
	 * null. A stored preference overrides it.
	 */
	public String getFocusMode(Camera.Parameters parameters) {
		String appDefault = null;
		if(parameters != null){
			Collection<String> supportedFocusModes = parameters.getSupportedFocusModes();
			final String auto = pickFocusMode(supportedFocusModes);
			appDefault = auto;
		}
		
		return AppSettings.getPreference(context, context.getString(R.string.camera_preference_focus_mode), appDefault);
	}

	/**
	 * Used for every AppSettings read and write and to resolve preference keys from string
	 * resources.
	 */
	private final Context context;

	/**
	 * Set by initPreviewSize and null until then; applyParameters reads it in its last
	 * preview-size branch.
	 */
	private Point previewSize;
	/**
	 * Screen size from the last initPreviewSize call, used as the target when choosing
	 * previewSize.
	 */
	private Point screenSize;

	/**
	 * Priority from API 9 on is continuous-video, auto, then infinity; below 9 it is auto, then
	 * infinity. Macro and EDOF are tried only if none of those is supported. The result is null
	 * when nothing matches or the list is null.
	 */
	private String pickFocusMode(Collection<String> supportedPreviewFocusModes) {
		String focusMode = null;

		if(Build.VERSION.SDK_INT >= 9){
			focusMode = firstSupported(supportedPreviewFocusModes,
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
					Camera.Parameters.FOCUS_MODE_AUTO,
					Camera.Parameters.FOCUS_MODE_INFINITY);
		} else{
			focusMode = firstSupported(supportedPreviewFocusModes, 
					Camera.Parameters.FOCUS_MODE_AUTO, 
					Camera.Parameters.FOCUS_MODE_INFINITY);
		}
		
		if(focusMode == null) {
			focusMode = firstSupported(supportedPreviewFocusModes,
					Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_EDOF);
		}
		
		return focusMode;
	}
	
	/**
	 * Uses the supported preview size closest to the requested resolution, or the requested
	 * resolution itself when findBestSize finds nothing.
	 */
	private void applyPreviewSize(Camera.Parameters camParams, VideoSize resolution){
		List<Camera.Size> previewSizes = camParams.getSupportedPreviewSizes();

		Camera.Size previewSize = findBestSize(previewSizes, resolution.getWidth(), resolution.getHeight());
		if(previewSize != null){
			camParams.setPreviewSize(previewSize.width, previewSize.height);
		} else{
			camParams.setPreviewSize(resolution.getWidth(), resolution.getHeight());
		}
	}

	/**
	 * The requested picture size comes from AppSettings and is mapped to a supported size by
	 * PreviewSizeFinder. Any exception is swallowed, so applyParameters continues with whatever
	 * picture settings were set before the failure.
	 */
	private void applyPictureSettings(Camera.Parameters camParams){
		try{
			VideoSize resolution = AppSettings.getPictureSize(context);
			Point bestSize = PreviewSizeFinder.chooseBestPictureSize(camParams, new Point(resolution.getWidth(), resolution.getHeight()));

			camParams.setPictureFormat(ImageFormat.JPEG);
			if( bestSize != null ) camParams.setPictureSize(bestSize.x, bestSize.y);

			int qualityPercent = AppSettings.getQualityPercent(context);
			camParams.setJpegQuality(qualityPercent);
		}catch(Exception e){
			;
		}
	}
	
	/**
	 * Picks the highest listed rate when recording and the lowest otherwise; applyParameters
	 * passes true. A null list leaves the rate untouched.
	 */
	private void applyPreviewFrameRate(Camera.Parameters camParams, boolean isVideoRecording) {
		List<Integer> frameRates = camParams.getSupportedPreviewFrameRates();
		
		if(frameRates != null){
			Integer max = Collections.max(frameRates);
			Integer min = Collections.min(frameRates);

			log.debug("preview framerate : %d", max);
			
			if(isVideoRecording){
				camParams.setPreviewFrameRate(max);
			} else {
				camParams.setPreviewFrameRate(min);
			}
		}
	}
	
	/**
	 * Chooses index 0 when not recording; applyParameters passes true. A null list leaves the
	 * range untouched.
	 */
	private void applyPreviewFpsRange(Camera.Parameters camParams, boolean isVideoRecording) {
		List<int[]> fpsRanges = camParams.getSupportedPreviewFpsRange();
		
		if(fpsRanges != null){
			// the last range is the highest one
			int index = isVideoRecording ? fpsRanges.size() - 1 : 0;
			camParams.setPreviewFpsRange(fpsRanges.get(index)[0], fpsRanges.get(index)[1]);
		}
	}

	public void configure(Camera camera, CamcorderProfile profile, int cameraOrientation, boolean safeMode) {

		applyParameters(camera, profile, cameraOrientation, safeMode);
	}

	public void applyParameters(Camera camera, CamcorderProfile profile, int cameraOrientation, boolean safeMode) {
		Camera.Parameters camParams = camera.getParameters();
		// Without parameters nothing is configured, and the camera keeps its current settings.
		if(camParams == null) {
			log.warn("Device error: no camera parameters are available. Proceeding without configuration.");
			return;
		}

		// safeMode changes only how the focus mode is chosen below; every other setting is applied
		// the same way.
		if(safeMode) {
			log.warn("In camera config safe mode -- most settings will not be honored");
		}

		int currentApiVersion = Build.VERSION.SDK_INT;
		
		// NV21 is used from API 8 on, and the older YCbCr_420_SP constant below that.
		if(currentApiVersion >= 8) {
			camParams.setPreviewFormat(ImageFormat.NV21);
		} else {
			camParams.setPreviewFormat(PixelFormat.YCbCr_420_SP);
		}

		String focusMode = null;

		// Flash comes straight from the stored preference with default "off", not through
		// getFlashMode's supported-mode fallback.
		camParams.setFlashMode(AppSettings.getPreference(context, context.getString(R.string.camera_preference_flash_mode), "off"));

			
		String colorEffect = getColorEffect();
		camParams.setColorEffect(colorEffect);
		
		int exposureCompensation = getExposureCompensation();
		camParams.setExposureCompensation(exposureCompensation);
		
		
		String sceneMode = getSceneMode();
		camParams.setSceneMode(sceneMode);

		int zoomValue = getZoom(camParams);
		camParams.setZoom(zoomValue);

		String whiteBalance = getWhiteBalance();
		camParams.setWhiteBalance(whiteBalance);

		// In safe mode the stored focus preference is ignored, and the first supported mode from
		// pickFocusMode is used.
		if(safeMode) {
			focusMode = pickFocusMode(camParams.getSupportedFocusModes());
		} else {
			focusMode = getFocusMode(camParams);
		}
			
		// Focus keeps the device value when no mode was found.
		if(focusMode != null) {
			camParams.setFocusMode(focusMode);
		}
		
		// A profile's frame size takes priority. Otherwise the stored video size is used only when
		// getContrastLevel returns exactly 1000, and previewSize from initPreviewSize is used in
		// every other case.
		if(profile != null) {
			VideoSize videoSize = new VideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
			applyPreviewSize(camParams, videoSize);
		}
		else {

			if(AppSettings.getContrastLevel(context) == 1000) {
				VideoSize videoSize = AppSettings.getVideoSize(context);
				applyPreviewSize(camParams, videoSize);
			} else {
				camParams.setPreviewSize(previewSize.x, previewSize.y);
			}
		}
		
		
		applyPreviewFrameRate(camParams, true);
		
		applyPreviewFpsRange(camParams, true);

		applyPictureSettings(camParams);
		
		
		// Every change reaches the camera in this one call; the earlier steps only edited the
		// local Parameters.
		camera.setParameters(camParams);
	}
	
	/**
	 * Returns the first target, in argument order, that the supported list contains. For example,
	 * supported [auto, off] with targets (on, off, auto) gives "off". Returns null when the list
	 * is null or nothing matches.
	 */
	public String firstSupported(Collection<String> supported, String... targets) {
		if(supported != null){
			for(String target : targets){
				if(supported.contains(target)){
					return target;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Runs three passes, each keeping the size whose height is nearest the target; on a tie the
	 * earlier size is kept. Example for a 1280x720 target (ratio 1.78): 2560x1440 is skipped
	 * because 2560/1280 = 2.0 > 1.5, 640x480 fails the 0.1 ratio check, and 1280x720 wins with a
	 * height difference of 0.
	 */
	public Size findBestSize(List<Camera.Size> sizes, int width, int height) {
		double old = (double)width / (double)height;

		double base = (double)3/(double)2;


		if(sizes == null) return null;

		int targetHeight = height;


		double marginOfError = 0.1;
		Camera.Size optimizeSize = null;

		double minDiff = Double.MAX_VALUE;
		for(Size size : sizes){
			double ratio = (double) size.width / size.height;
			double ratio2 = (double) size.width / width;
			// In the first two passes, sizes wider than 1.5 times the requested width are skipped.
			if(ratio2 > base) continue;


			if(Math.abs(ratio - old) <= marginOfError && Math.abs(size.height - targetHeight) < minDiff){
				optimizeSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// The second pass drops the aspect-ratio check and keeps the width cap.
		if(optimizeSize == null){
			minDiff = Double.MAX_VALUE;
			for(Size size : sizes){
				double ratio2 = (double) size.width / width;

				if(ratio2 > base) continue;

				if(Math.abs(size.height - targetHeight) < minDiff){
					optimizeSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		// The last pass also drops the width cap, so the result is null only when sizes is empty.
		if(optimizeSize == null) {
			minDiff = Double.MAX_VALUE;
			for(Camera.Size size: sizes) {
				if(Math.abs(size.height - targetHeight) < minDiff) {
					optimizeSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		return optimizeSize;

	}

	/**
	 * Must run before applyParameters whenever that method will fall back to previewSize. It fits
	 * the preview to the real screen size.
	 */
	public void initPreviewSize(Camera camera) {
		screenSize = AppUtils.getRealScreenSize(context);
		Camera.Parameters camParams = camera.getParameters();

		previewSize = PreviewSizeFinder.chooseBestPreviewSize(camParams, screenSize);
	}
}
