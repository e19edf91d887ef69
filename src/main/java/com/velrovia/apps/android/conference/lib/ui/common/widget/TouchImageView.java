package com.velrovia.apps.android.conference.lib.ui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows the floor plan in the image viewer.
 */
public class TouchImageView extends ImageView {

    /**
     * Only the two-argument constructor that layout inflation uses is provided.
     */
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
