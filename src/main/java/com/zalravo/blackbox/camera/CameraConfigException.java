/*
 * Checked exception that only carries a wrapped cause throwable.
 */
package com.zalravo.blackbox.camera;

public class CameraConfigException extends Exception {

    public CameraConfigException(Throwable e) {
        super(e);
    }

}
