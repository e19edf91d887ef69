package com.velrovia.apps.android.conference.lib.ui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Radio group shown as segments in the schedule's action bar (all sessions / favourites).
 */
public class SegmentedGroup extends RadioGroup {

    /**
     * Only the two-argument constructor that layout inflation uses is provided.
     */
    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
