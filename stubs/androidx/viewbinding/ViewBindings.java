package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx.databinding:viewbinding (served only from Google's Maven repository, not
 * Maven Central): the lookup that generated layout bindings (the balloon library's) use to find
 * their child views.
 */
public class ViewBindings {

    private ViewBindings() {
    }

    /**
     * Finds the view with the id among the root's children (not the root itself); null when the
     * root is no ViewGroup or no child holds it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            T view = (T) group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
