/*
 * Callbacks an implementer receives for map zoom-in, zoom-out and click actions.
 */
package com.zalravo.blackbox.listener;

public interface MapActionListener {
    abstract void zoomIn();
    abstract void zoomOut();
    abstract void mapClicked();
}
