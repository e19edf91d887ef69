/*
 * Copies the given sponsor maps and sorts the copy by each type's order number, which is fetched
 * from the DAO once per distinct type id. The sorted list then backs the list rows. getView asks
 * the DAO for a type name only on rows where startsType sees the type id change from the row
 * above.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrovia.apps.android.conference.basta.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.bitmaps.DrawableManager;
import app.schedule.data.ScheduleDao;

/**
 * Sponsor list rows, one per sponsor and sponsor type (the maps of
 * ScheduleDao.getSponsorsWithTypes). Rows are ordered by the sponsor type's order number and the
 * first row of each type shows the type's name above it.
 */
public class SponsorAdapter extends BaseAdapter {

    private final ScheduleDao database;
    private final List<Map<String, String>> sponsors;

    public SponsorAdapter(ScheduleDao database, List<Map<String, String>> sponsors) {
        this.database = database;
        // The copy is sorted, so the caller's list keeps its own order.
        this.sponsors = new ArrayList<Map<String, String>>(sponsors);
        // Caches each type id's order so the database is queried once per distinct type, not on
        // every comparison during the sort.
        final Map<String, Integer> typeOrder = new HashMap<String, Integer>();
        for (Map<String, String> sponsor : this.sponsors) {
            String typeId = sponsor.get("sponsorTypeId");
            if (!typeOrder.containsKey(typeId)) {
                typeOrder.put(typeId, database.getSponsorTypeOrder(typeId));
            }
        }
        // The sort is stable, so sponsors of one type keep the order the database gave them.
        Collections.sort(this.sponsors, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> first, Map<String, String> second) {
                return Integer.compare(typeOrder.get(first.get("sponsorTypeId")),
                        typeOrder.get(second.get("sponsorTypeId")));
            }
        });
    }

    /**
     * True for row 0 and for any row whose type id differs from the previous row's. Objects.equals
     * also copes with a missing id. Example: types A, A, B give headers at positions 0 and 2 only.
     */
    private boolean startsType(int position) {
        if (position == 0) {
            return true;
        }
        return !Objects.equals(getItem(position).get("sponsorTypeId"), getItem(position - 1).get("sponsorTypeId"));
    }

    @Override
    public int getCount() {
        return sponsors.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return sponsors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position; it is not a database id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; a row is inflated only when none is handed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sponsor, parent, false);
        }
        Map<String, String> sponsor = getItem(position);

        TextView typeView = convertView.findViewById(R.id.sponsorItemType);
        if (startsType(position)) {
            typeView.setText(database.getSponsorTypeName(sponsor.get("sponsorTypeId")));
            typeView.setVisibility(View.VISIBLE);
        } else {
            // GONE is required because a recycled row may have shown a header before.
            typeView.setVisibility(View.GONE);
        }

        TextView nameView = convertView.findViewById(R.id.sponsorItemName);
        nameView.setText(sponsor.get("name"));

        ImageView logoView = convertView.findViewById(R.id.sponsorItemImage);
        // The logo is loaded by its URL through the shared DrawableManager instance.
        DrawableManager.getInstance().displayImage(sponsor.get("imageUrl"), logoView);
        return convertView;
    }
}
