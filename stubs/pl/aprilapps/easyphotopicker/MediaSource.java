/*
 * Stand-in for pl.aprilapps.easyphotopicker.MediaSource (EasyImage 3.x, not served by any
 * registry): where a picked file came from.
 */
package pl.aprilapps.easyphotopicker;

public enum MediaSource {
    CHOOSER
}
