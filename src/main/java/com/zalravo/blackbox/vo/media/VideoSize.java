/*
 * Width and height of a video frame, built from two numbers, a Camera.Size, or a "WxH" string.
 * Helpers compare two sizes, format a size back to "WxH", and map the pixel count to a
 * CamcorderProfile quality constant. The class also carries an alert-notified flag that callers
 * set and read.
 */
package com.zalravo.blackbox.vo.media;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import com.zalravo.blackbox.util.ValueUtils;

public class VideoSize {

    private int width;

    private int height;

	private boolean isAlertNotified;

    public VideoSize(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }

    public VideoSize(Camera.Size size) {
        super();
        this.width = size.width;
        this.height = size.height;
    }

    public VideoSize(String str) {
    	// Lowercasing first makes "1920X1080" parse the same as "1920x1080". Null input, a missing
    	// "x", or a split that gives anything but two parts leaves the size at 0x0, and each part
    	// passes 0 as the fallback to ValueUtils.parseInt.
    	if (str != null && str.indexOf("x") > -1) {
    		String[] sizes = str.toLowerCase().split("x");
    		if (sizes.length == 2) {
    			width = ValueUtils.parseInt(sizes[0], 0);
    			height = ValueUtils.parseInt(sizes[1], 0);
    		}
    	}
	}

	@Override
	public VideoSize clone() {
		// The copy keeps only width and height; its isAlertNotified starts false.
		VideoSize vs = new VideoSize(width, height);
		return vs;
	}

	public boolean compare(VideoSize aVideoSize) {
        // Needs a non-null argument and ignores the alert flag.
        if ((width == aVideoSize.width) && (height == aVideoSize.height)) {
            return true;
        }
        return false;
    }

    public int getHeight() {
        return height;
    }

	public String getString() {
		return width + "x" + height;
	}

    // 픽셀 수에 따라 CamcorderProfile 품질 값을 고른다.
    public int getVideoQuality() {
        // Chooses by total pixel count, and the first threshold met from the top wins. For
        // example, 1280x720 = 921600 is at least 960×540, so it gives QUALITY_720P; 1440x1440 =
        // 2073600 gives QUALITY_1080P whatever its shape. Anything below 320×240 returns
        // QUALITY_QCIF.
        int size = width * height;

        if(size >= (4096 * 2160)){	return CamcorderProfile.QUALITY_4KDCI;
        } else if(size >= (3840 * 2160)){	return CamcorderProfile.QUALITY_2160P;
        } else if(size >= (2560 * 1440)){ return CamcorderProfile.QUALITY_QHD;
        } else if(size >= (2048 * 1080)){	return CamcorderProfile.QUALITY_2K;
        } else if(size >= (1920 * 1080)){	return CamcorderProfile.QUALITY_1080P;
        } else if(size >= (960 * 540)){	return CamcorderProfile.QUALITY_720P;
        } else if(size >= (720 * 480)){	return CamcorderProfile.QUALITY_480P;
        } else if(size >= (640 * 480)){	return CamcorderProfile.QUALITY_VGA;
        } else if(size >= (352 * 288)){	return CamcorderProfile.QUALITY_CIF;
        } else if(size >= (320 * 240)){	return CamcorderProfile.QUALITY_QVGA;
        } else {
            return CamcorderProfile.QUALITY_QCIF;
        }

    }

    public int getWidth() {
        return width;
    }

	public boolean isAlertNotified() {
		return isAlertNotified;
	}

	public void setAlertNotified(boolean isAlertNotified) {
		this.isAlertNotified = isAlertNotified;
	}

	public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
