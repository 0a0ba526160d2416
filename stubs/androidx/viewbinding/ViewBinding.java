package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.databinding:viewbinding (served only from Google's Maven repository, not
 * Maven Central). The balloon library's generated layout bindings implement this interface.
 */
public interface ViewBinding {
    View getRoot();
}
