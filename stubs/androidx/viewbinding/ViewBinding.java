/*
 * Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding, not served by
 * Maven Central): the type of the generated binding classes in android-image-cropper's AAR.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
