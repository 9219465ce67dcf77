/*
 * Gives a view the context it should inflate and style with when a material theme overlay applies.
 * It reads materialThemeOverlay from the view's attributes and style. If an overlay is set and the
 * context is not already wrapped with that same overlay, it wraps the context in a
 * ThemeContextWrapper. It then re-applies any android:theme or app:theme set on the view, so
 * view-level themes win over the overlay. Otherwise the original context is returned unchanged.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mellatra.minhaoficinadigital.R;

import themes.ThemeContextWrapper;

public final class ThemeOverlayHelper {
    public static final int[] themeAttrs = { android.R.attr.theme, R.attr.theme };
    public static final int[] materialThemeOverlayAttrs = { R.attr.materialThemeOverlay };

    // Wraps the context in the material theme overlay, then re-applies any android:theme / app:theme set on the view.
    public static Context applyThemeOverlay(Context originalContext, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray materialOverlayAttrs = originalContext.obtainStyledAttributes(attrs, materialThemeOverlayAttrs, defStyleAttr, defStyleRes);
        // A result of 0 means neither the attributes nor the default style set an overlay, so the
        // original context is returned.
        int themeOverlay = materialOverlayAttrs.getResourceId(0, 0);
        materialOverlayAttrs.recycle();
        boolean isContextThemeWrapper = originalContext instanceof ThemeContextWrapper;
        // A context already wrapped with this exact overlay is returned as is, so the same overlay
        // is not stacked twice.
        if (isContextThemeWrapper && ((ThemeContextWrapper) originalContext).themeResId == themeOverlay) {
            isContextThemeWrapper = true;
        } else {
            isContextThemeWrapper = false;
        }
        if (themeOverlay != 0 && !isContextThemeWrapper) {
            Context materialContext = new ThemeContextWrapper(originalContext, themeOverlay);
            TypedArray androidThemeAttrs = originalContext.obtainStyledAttributes(attrs, themeAttrs);
            int androidThemeId = androidThemeAttrs.getResourceId(0, 0);
            int appThemeId = androidThemeAttrs.getResourceId(1, 0);
            androidThemeAttrs.recycle();
            // The variable is reused to hold the view's own theme: android:theme takes precedence,
            // and app:theme is used only when android:theme is absent.
            themeOverlay = androidThemeId != 0 ? androidThemeId : appThemeId;
            if (themeOverlay != 0) {
                // force=true lets the view's theme replace values the overlay already set, rather
                // than only filling gaps.
                materialContext.getTheme().applyStyle(themeOverlay, true);
            }
            return materialContext;
        }
        return originalContext;
    }
}
