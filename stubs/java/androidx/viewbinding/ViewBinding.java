// Stand-in for androidx.viewbinding (androidx.databinding:viewbinding), which no registry here serves: the type that
// the powermenu library's generated bindings implement.
package androidx.viewbinding;

import android.view.View;

/** A class that binds a layout's views: gives the layout's root view. */
public interface ViewBinding {
    View getRoot();
}
