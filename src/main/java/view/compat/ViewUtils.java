package view.compat;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Routes View calls to one implementation, picked once by API level when the class loads.
 */
class ViewUtils {
    private static ViewImpl impl;

    /**
     * Exposes transition alpha as an animatable property. This value is kept apart from the view's
     * normal alpha.
     */
    static final Property<View, Float> translationAlpha =
            new Property<View, Float>(Float.class, "translationAlpha") {
                @Override
                public Float get(View view) {
                    return getTransitionAlpha(view);
                }

                @Override
                public void set(View view, Float alpha) {
                    setTransitionAlpha(view, alpha);
                }
            };

    static final Property<View, Rect> CLIP_BOUNDS = new Property<View, Rect>(Rect.class, "clipBounds") {
        @Override
        public Rect get(View object) {
            return ViewCompat.getClipBounds(object);
        }

        @Override
        public void set(View view, Rect clipBounds) {
            ViewCompat.setClipBounds(view, clipBounds);
        }
    };

    static {
        // Checked from newest to oldest so that each device gets the highest matching
        // implementation. Below 19 the base ViewImpl is used.
        final int version = Build.VERSION.SDK_INT;
        if (version >= 29) {
            impl = new ViewImplApi29();
        } else if (version >= 23) {
            impl = new ViewImplApi23();
        } else if (version >= 22) {
            impl = new ViewImplApi22();
        } else if (version >= 21) {
            impl = new ViewImplApi21();
        } else if (version >= 19) {
            impl = new ViewImplApi19();
        } else {
            impl = new ViewImpl();
        }
    }

    static void clearNonTransitionAlpha(View view) {
        impl.clearNonTransitionAlpha(view);
    }

    /**
     * From API 18 a ViewOverlayImpl wraps the view. Older levels get the overlay from
     * ViewOverlayUtils.
     */
    static ViewOverlayApi getOverlay(View view) {
        if (Build.VERSION.SDK_INT >= 18) {
            return new ViewOverlayImpl(view);
        } else {
            return ViewOverlayUtils.createOverlay(view);
        }
    }

    static float getTransitionAlpha(View view) {
        return impl.getTransitionAlpha(view);
    }

    /**
     * Below API 18 the window is identified by the view's window token alone.
     */
    static WindowIdApi getWindowId(View view) {
        if (Build.VERSION.SDK_INT >= 18) {
            return new WindowIdImplApi18(view);
        } else {
            return new WindowIdImpl(view.getWindowToken());
        }
    }

    static void saveNonTransitionAlpha(View view) {
        impl.saveNonTransitionAlpha(view);
    }

    static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        impl.setLeftTopRightBottom(view, left, top, right, bottom);
    }

    static void setTransitionAlpha(View view, float alpha) {
        impl.setTransitionAlpha(view, alpha);
    }

    static void setTransitionVisibility(View view, int visibility) {
        impl.setTransitionVisibility(view, visibility);
    }

    static void transformMatrixToGlobal(View view, Matrix matrix) {
        impl.transformMatrixToGlobal(view, matrix);
    }

    static void transformMatrixToLocal(View view, Matrix matrix) {
        impl.transformMatrixToLocal(view, matrix);
    }
}
