/*
 * Builds the themed Context a view should inflate with. wrapWithTheme reads materialThemeOverlay
 * from the view's attributes or its default style and wraps the context in a ContextThemeWrapper
 * for that style. It then applies the view's own theme attribute on top with force, so the view's
 * theme wins where both set the same attribute.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.ixdenix.ags.R;

public class ThemeWrapperUtils {

    private static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};

    private static final int[] styleAttrs = new int[]{R.attr.materialThemeOverlay};

    private static int readThemeId(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, themeAttrs);
        int theme = array.getResourceId(0, 0);
        int widgetTheme = array.getResourceId(1, 0);
        array.recycle();
        // An id of 0 means the attribute is unset. android:theme takes priority; when it is 0 and
        // app:theme is set, the app value is returned.
        return theme == 0 ? widgetTheme : theme;
    }

    /**
     * Returns the given context unchanged when no style id is found, or when it is already a ContextThemeWrapper
     * for the same id, so wrappers do not nest.
     */
    public static Context wrapWithTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int styleId = readStyleId(context, attrs, defStyleAttr, defStyleRes);
        boolean wrapped = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == styleId;
        if (styleId != 0 && !wrapped) {
            Context themedContext = new ContextThemeWrapper(context, styleId);
            int themeId = readThemeId(context, attrs);
            if (themeId != 0) {
                themedContext.getTheme().applyStyle(themeId, true);
            }
            return themedContext;
        }
        return context;
    }

    private static int readStyleId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int styleId = array.getResourceId(0, 0);
        array.recycle();
        return styleId;
    }
}
