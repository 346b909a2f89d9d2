// Stand-in for androidx.viewbinding (androidx.databinding:viewbinding), which no registry here serves: the lookup
// that the powermenu library's generated bindings call.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
    private ViewBindings() {
    }

    /**
     * The view with the id below rootView (the bindings look up views nested in the layout's cards and lists),
     * or null; rootView itself is not searched, and a rootView that is not a group has none.
     */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup))
            return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            T view = group.getChildAt(i).findViewById(id);
            if (view != null)
                return view;
        }
        return null;
    }
}
