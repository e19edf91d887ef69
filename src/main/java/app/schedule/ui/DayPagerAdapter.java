/*
 * Serves a ViewPager from a fixed list of ready-built page views. It pairs the pager with a toast
 * that shows one indicator dot per page. The toast and dots use the context of the first view, and
 * showPageToast rebuilds them on each call. instantiateItem returns the view itself as the page
 * key, which isViewFromObject matches by identity, and destroyItem removes the same list entry.
 */
package app.schedule.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import indicator.IndicatorViews;

import java.util.List;

public class DayPagerAdapter extends PagerAdapter {


    private List<View> views;
    private Toast toast;
    //Reference to all the views which represent the dots.
    private View[] dots;

    //Start the initialization of the pagerAdapter with views which will be used to create new items
    public DayPagerAdapter(List<View> views) {
        this.views = views;
        // With an empty list, toast and dots stay null. cancelToast and showPageToast check for
        // that case.
        if (!views.isEmpty()) {
            Context context = this.views.get(0).getContext();
            setupToast(context);
        }
    }

    private void setupToast(Context context) {
        toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Makes one dot per page, so dots[position] lines up with the pager positions.
        dots = IndicatorViews.createDots(context, views.size());
    }


    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        View view = viewAt(position);
        // The returned view doubles as the key that isViewFromObject compares.
        parent.addView(view, 0);
        return view;
    }

    public void cancelToast() {
        if (toast != null) toast.cancel();
    }

    public View viewAt(int position) {
        return views.get(position);
    }

    public void showPageToast(int position) {
        cancelToast(); //Reset toasts.

        if (views.isEmpty()) return;
        // A new toast and dot set are built after the old toast is cancelled.
        setupToast(views.get(0).getContext());

        //Show the dot of this page in the toast.
        if (toast != null) {
            if (dots != null && dots.length != 0) {
                // The position must be below views.size(), or indexing dots throws.
                this.toast.setView(dots[position]);
            }
            toast.show();
        }
    }


    /**
     * The container is cast to ViewPager, so any other container type throws ClassCastException.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @SuppressWarnings("RedundantIfStatement") //Done for readability.
    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (view == object) return true;
        return false;
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no adapter state across configuration changes.
        return null;
    }

}
