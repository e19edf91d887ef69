/*
 * Adds touch feedback to views. On press, a Button's background or an ImageView's image is tinted
 * light gray with MULTIPLY, and the tint is cleared on release or cancel.
 */
package app.util;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velrovia.apps.android.conference.basta.R;

public class ViewFeedback {

    public static void setClickWithHighlight(View view, View.OnClickListener onClickListener){
        // A view holds only one touch listener, so this replaces any touch listener set on it
        // earlier.
        view.setOnClickListener(onClickListener);
        applyTouchHighlight(view);
    }

    public static void applyTouchHighlight(View view) {
        // The color is resolved once, when the listener is attached, from the view's own
        // resources.
        int highlightColor = view.getContext().getResources().getColor(R.color.lightgray);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Other view types still get the listener but show no tint.
                        if(v instanceof Button){
                            ((Button)v).getBackground().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
                        }else if(v instanceof ImageView){
                            ((ImageView)v).setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if(v instanceof Button)
                            ((Button)v).getBackground().setColorFilter(null);
                        else if(v instanceof ImageView)
                            ((ImageView)v).setColorFilter(null);
                        break;
                }
                // Not consuming the event lets the normal click handling, including the listener
                // from setClickWithHighlight, still fire.
                return false;
            }
        });
    }
}
