package filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrovia.apps.android.conference.basta.R;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Items of the schedule's filter drawer. Each item shows under the header its headerResId names
 * (conference, language or track), so consecutive items of one section share a header.
 */
public class FilterAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final LayoutInflater inflater;
    private final List<FilterItem> items;

    /**
     * One drawer entry. key is the value stored in AppPreferences when the item is chosen.
     */
    public static class FilterItem {
        public final int headerResId;
        public final String key;
        public final String label;
        public final boolean isLanguage;
        public final boolean isTrack;

        public FilterItem(int headerResId, String key, String label, boolean isLanguage, boolean isTrack) {
            this.headerResId = headerResId;
            this.key = key;
            this.label = label;
            this.isLanguage = isLanguage;
            this.isTrack = isTrack;
        }

        @Override
        public String toString() {
            return key + " (" + label + ")";
        }
    }

    public FilterAdapter(Context context, List<FilterItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * The item whose key is allKey comes first; the others follow in the order of their labels.
     */
    private static Comparator<FilterItem> allFirst(final String allKey, final Comparator<? super String> labelOrder) {
        return new Comparator<FilterItem>() {
            @Override
            public int compare(FilterItem first, FilterItem second) {
                boolean firstIsAll = first.key.equals(allKey);
                boolean secondIsAll = second.key.equals(allKey);
                if (firstIsAll || secondIsAll) {
                    return Boolean.compare(secondIsAll, firstIsAll);
                }
                return labelOrder.compare(first.label, second.label);
            }
        };
    }

    /**
     * "All conferences" first, then the conference names as the collator orders them.
     */
    public static Comparator<FilterItem> conferenceComparator(Collator collator) {
        return allFirst("conference_filter_all", collator);
    }

    /**
     * "All languages" first, then the language names, ignoring case.
     */
    public static Comparator<FilterItem> languageComparator() {
        return allFirst("all", String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * "All tracks" first, then the track names, ignoring case.
     */
    public static Comparator<FilterItem> trackComparator() {
        return allFirst("track_filter_all", String.CASE_INSENSITIVE_ORDER);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FilterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_drawer_list, parent, false);
        }
        TextView labelView = convertView.findViewById(R.id.item_drawer_list_textview);
        labelView.setText(getItem(position).label);
        return convertView;
    }

    /**
     * The header's string resource id doubles as the section id.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).headerResId;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_drawer_list_header, parent, false);
        }
        TextView headerView = convertView.findViewById(R.id.item_drawer_list_header_textview);
        headerView.setText(getItem(position).headerResId);
        return convertView;
    }
}
