package app.schedule.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import model.SessionInfo;
import model.Speaker;

import app.bitmaps.DrawableManager;
import app.logging.AppLogger;
import app.schedule.data.ScheduleDao;
import app.util.TimeUtil;
import app.util.UrlUtil;

import com.velrovia.apps.android.conference.basta.R;

import java.util.ArrayList;
import java.util.TreeMap;

import plist.parser.ConfAppPlistParser;

/**
 * Adapter used for interacting with Sessions from the Sql database.
 */
public class SessionCursorAdapter extends CursorAdapter {

    /**
     * This is the organized output of Headers on AdapterView.
     */
    private TreeMap<Integer, String> dateHeaders = new TreeMap<>();
    /**
     * Stays null until setCheckedChangeListener is called. bindView attaches whatever is set at
     * bind time.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private final ScheduleDao scheduleRepository;
    /**
     * Set by disableFavorites; bindView then hides the star on every row.
     */
    private boolean favoritesDisabled = false;


    //Header Helpers
    private String headerAt(int position) {
        // Returns null for positions without a header.
        return dateHeaders.get(position);
    }


    public void clearHeaders() {
        if (dateHeaders == null) dateHeaders = new TreeMap<>();
        else dateHeaders.clear();
    }


    /**
     * Format the room location for given database cursor.
     *
     * @param context the context used to look up the room format string
     * @param cursor the database cursor with a selected position
     * @return the formatted room view string for what is currently selected in cursor
     */
    public static String formatRoom(Context context, Cursor cursor) {
        final String area = cursor.getString(cursor.getColumnIndex("areaName"));
        String room = cursor.getString(cursor.getColumnIndex("roomName"));
        String floor = cursor.getString(cursor.getColumnIndex("roomFloor"));

        if (UrlUtil.hasText(floor)) {
            room += " (" + floor + ")";
        }

        // Returns an empty string when there is no room, even if an area is present.
        if (!UrlUtil.hasText(room))
            return "";

        if (UrlUtil.hasText(area)) {
            // e.g. "Circus: Room 1.11"
            return String.format("%s: %s", area, room);
        }

        // e.g. "Room 1.11"
        return String.format(context.getString(R.string.sessionDetail_formatString_room), room);
    }


    private void putHeader(int at, String header) {
        dateHeaders.put(at, header);
    }


    /**
     * Each time range label appears once. If the label is already stored, only its own position
     * qualifies. Because rebuildHeaders scans upward, the first row of each range wins, even when
     * rows of a range are not adjacent.
     */
    private boolean canShowHeader(int at, String header) {
        if (dateHeaders.containsValue(header)) {
            return dateHeaders.get(at) != null && dateHeaders.get(at).equals(header);
        }
        return true;
    }


    private boolean hasHeader(int at) {
        return dateHeaders.get(at) != null;
    }


    private static void updateFavoriteViews(ViewHolder holder, boolean isBreak) {
        if (isBreak) {
            //Hide the favorite button, no fav for breaks
            holder.favButton.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the star's space so rows stay aligned. The speaker list is removed
            // entirely.
            holder.speakerLayout.setVisibility(View.GONE);
        } else {
            //Force the fav button visible.
            holder.favButton.setVisibility(View.VISIBLE);
            holder.speakerLayout.setVisibility(View.VISIBLE);
        }

        //The container is enabled only for sessions that are not breaks.
        RelativeLayout favContainer = (RelativeLayout) holder.favButton.getParent().getParent();
        favContainer.setEnabled(!isBreak);


        //Update the title view max lines dynamically based on if break
        holder.titleView.setSingleLine(!isBreak);
        favContainer.setClickable(isBreak);
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Depends on newView having stored the ViewHolder as the untagged view tag.
        final ViewHolder holder = (ViewHolder) view.getTag();
        final String sessionid = cursor.getString(cursor.getColumnIndex("uniqueId"));

        // Uses a keyed tag so it does not replace the ViewHolder tag.
        view.setTag(R.id.TAG_SESSIONID, sessionid);


        //Bind the session title, trimmed of surrounding whitespace.
        final String title = cursor.getString(cursor.getColumnIndex("name")).trim();
        holder.titleView.setText(title);

        final String room = formatRoom(context, cursor);
        holder.areaView.setText(room);

        final String areaColor = cursor.getString(cursor.getColumnIndex("areaColor"));
        // On an unparseable colour, the recycled view keeps whatever colour an earlier row gave
        // it.
        if (UrlUtil.hasText(areaColor)) {
            try {
                final int color = Color.parseColor(areaColor);
                holder.areaView.setTextColor(color);
            } catch (IllegalArgumentException e) {
                AppLogger.logEvent("ScheduleListAdapter", "Invalid area colour found!");
            }
        }

        //Bind the favorite state of this session.
        // The listener of the session shown before is taken off first, so it does not fire.
        holder.favButton.setOnCheckedChangeListener(null);
        holder.favButton.setChecked(ScheduleDao.isFavorite(cursor));
        holder.favButton.setTag(sessionid);
        // Set on every bind because the button may be recycled from another session.
        holder.favButton.setOnCheckedChangeListener(checkedChangeListener);

        final String languageValue = cursor.getString(cursor.getColumnIndex("language"));
        // A recycled row drops the previous row's language image first.
        holder.languageImage.setImageDrawable(null);
        if (languageValue != null) {
            final String languageIcon = ConfAppPlistParser.getLanguageDrawableName(context.getResources(), languageValue);

            if (languageIcon != null) {
                //Look up the drawable resource for the language.
                int resId = context.getResources().getIdentifier(languageIcon, "drawable",
                    context.getPackageName());
                holder.languageImage.setImageResource(resId);
            }
        }


        //Show the speaker names as a comma separated list.
        final ArrayList<String> speakerNames = new ArrayList<>();
        // Runs one speaker query for each row bound.
        for (Speaker s : scheduleRepository.getSpeakersForSession(sessionid)) {
            speakerNames.add(s.getName());
        }
        final String text = TextUtils.join(", ", speakerNames);
        holder.speakersView.setText(text);

        final String type = cursor.getString(cursor.getColumnIndex("type"));
        final SessionInfo sessionInfo = scheduleRepository.getSessionType(type);
        DrawableManager.getInstance().displaySessionIcon(holder.sessionImage, sessionInfo, type);


        // Breaks get no favorite star.
        final boolean isBreak = sessionInfo != null && sessionInfo.isBreak();
        updateFavoriteViews(holder, isBreak);
        if (favoritesDisabled) {
            holder.favButton.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Keys are cursor positions, so call this again whenever the cursor changes. An empty cursor
     * yields no headers. The cursor is left after the last row.
     */
    public void rebuildHeaders() {
        if (dateHeaders == null) dateHeaders = new TreeMap<>();
        else dateHeaders.clear();


        // Put a header at the first position of each time range.
        getCursor().moveToFirst();
        while (!getCursor().isAfterLast()) {
            final int position = getCursor().getPosition();
            final String startDate = getCursor().getString(getCursor().getColumnIndex("startDate"));
            final String endDate = getCursor().getString(getCursor().getColumnIndex("endDate"));
            final String timeRange = TimeUtil.formatTimeRange(startDate, endDate);

            if (canShowHeader(position, timeRange)) {
                putHeader(position, timeRange);
            }
            getCursor().moveToNext();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;

        if (convertView == null) {
            result = newView(parent.getContext(), getCursor(), parent);
        } else {
            result = convertView;
        }

        // bindView reads the current row, so the cursor must point at this position first.
        getCursor().moveToPosition(position);

        final ViewHolder holder = (ViewHolder) result.getTag();
        // Both branches set visibility because a recycled view may still show an earlier row's
        // header.
        if (hasHeader(position)) {
            holder.timeRow.setText(headerAt(position));
            holder.timeRow.setVisibility(View.VISIBLE);
            holder.timeDivider.setVisibility(View.VISIBLE);
        } else {
            holder.timeRow.setVisibility(View.GONE);
            holder.timeDivider.setVisibility(View.GONE);
        }


        bindView(result, parent.getContext(), getCursor());
        return result;
    }

    public SessionCursorAdapter(ScheduleDao scheduleRepository,
                                Context context, Cursor cursor) {
        // false disables auto-requery.
        super(context, cursor, false);
        this.scheduleRepository = scheduleRepository;
    }

    /**
     * Hides the favorite star on all rows, for schedules whose session dates are not final.
     */
    public void disableFavorites() {
        favoritesDisabled = true;
        notifyDataSetChanged();
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View result;

        final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null root, attachToRoot has no effect and the inflated root is returned. The
        // layout params of the XML root are not applied.
        result = inflater.inflate(R.layout.schedule_item, null, true);

        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) result.findViewById(R.id.scheduleItemSessionTitle);
        holder.timeRow = (TextView) result.findViewById(R.id.scheduleItemTimeRow);
        holder.favButton = (ToggleButton) result.findViewById(R.id.scheduleItemFav);
        holder.sessionImage = (ImageView) result.findViewById(R.id.scheduleItemSessionImg);
        holder.timeDivider = result.findViewById(R.id.scheduleItemTimeDivider);

        holder.areaView = (TextView) result.findViewById(R.id.row2text);

        holder.speakerLayout = (LinearLayout) result.findViewById(R.id.scheduleItemSpeakerLayout);

        holder.languageImage = (ImageView) result.findViewById(R.id.scheduleItemLanguageImg);

        holder.speakersView = (TextView) result.findViewById(R.id.row1text);

        result.setTag(holder);
        return result;
    }


    /**
     * Caches child lookups so bindView avoids findViewById for every row.
     */
    protected static class ViewHolder {
        protected TextView titleView;
        protected ToggleButton favButton;
        protected ImageView sessionImage;
        protected TextView timeRow;
        protected View timeDivider;
        protected TextView areaView;
        protected LinearLayout speakerLayout;
        protected TextView speakersView;
        protected ImageView languageImage;
    }
}
