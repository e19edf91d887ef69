/*
 * Turns a cursor of speaker rows into list item views showing name, company and photo, grouped
 * under sticky headers by the first letter of the lastName column. An AlphabetIndexer over the
 * same column supplies fast-scroll sections, and changeCursor repoints it at each new cursor.
 * getView, getHeaderId and getHeaderView each move the adapter's cursor to the requested position
 * before reading, so they share one cursor position.
 */
package app.speakers;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.bitmaps.DrawableManager;
import app.logging.AppLogger;
import model.Speaker;
import app.schedule.data.ScheduleDao;
import app.util.Alphabets;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import com.velrovia.apps.android.conference.basta.R;

public class SpeakerCursorAdapter extends CursorAdapter implements SectionIndexer, StickyListHeadersAdapter {

    private static final String TAG = SpeakerCursorAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    private AlphabetIndexer indexer;
    /**
     * Set once in the constructor and used only to look up the lastName column index; row data is
     * read from getCursor(), and changeCursor does not update this field.
     */
    private Cursor cursor;

    public SpeakerCursorAdapter(Context context, Cursor cursor) {
        // The false flag turns off automatic requerying of the cursor.
        super(context, cursor, false);
        this.cursor = cursor;
        // AlphabetIndexer expects rows sorted by lastName, and its sections come from
        // Alphabets.ALPHABET.
        indexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("lastName"), Alphabets.ALPHABET);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final SpeakerViewHolder holder = (SpeakerViewHolder) view.getTag();

        final Speaker speaker = ScheduleDao.readSpeaker(cursor);

        // Stored under a keyed tag so it does not replace the SpeakerViewHolder that getTag()
        // returns.
        view.setTag(R.id.TAG_SPEAKERID, speaker.getSpeakerId());

        holder.name.setText(speaker.getName());
        holder.company.setText(speaker.getCompany());
        DrawableManager.getInstance().displaySpeakerImage(speaker.getPhotoUrl(), holder.photo);
    }

    @Override
    public long getHeaderId(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        // Returns the character code of the initial, for example "Smith" gives 'S' (83), so all
        // rows sharing an initial share one header.
        return cursor.getString(this.cursor.getColumnIndex("lastName")).charAt(0);
    }
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        if (indexer != null) {
            // Keeps section lookups aligned with the rows now shown.
            indexer.setCursor(cursor);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // A recycled header view already carries its holder, so only a fresh inflate needs the
        // findViewById lookup.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.item_drawer_list_header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.item_drawer_list_header_textview);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        final String lastName = cursor.getString(this.cursor.getColumnIndex("lastName"));
        String headerText = String.valueOf(lastName.charAt(0));
        holder.headerText.setText(headerText);
        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        return indexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        int section;
        try {
            section = indexer.getSectionForPosition(position);
        } catch (final CursorIndexOutOfBoundsException e) {
            AppLogger.logDebugException(TAG, e);
            AppLogger.logDebugException(TAG, e);
            AppLogger.logException(TAG, e);
            AppLogger.logDebugException(TAG, e);
            section = 0;
        }
        return section;
    }

    @Override
    public Object[] getSections() {
        return indexer.getSections();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is created only when none is recycled; the cursor is then positioned so
        // bindView reads the right row.
        if (convertView == null) {
            convertView = newView(parent.getContext(), getCursor(), parent);
        }
        getCursor().moveToPosition(position);
        bindView(convertView, parent.getContext(), getCursor());
        return convertView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Create new view
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.speaker_item, null, true);

        // Set up the ViewHolder
        SpeakerViewHolder holder = new SpeakerViewHolder();
        holder.name = (TextView) v.findViewById(R.id.sessionSpeakerName);
        holder.company = (TextView) v.findViewById(R.id.sessionSpeakerCompany);
        holder.photo = (ImageView) v.findViewById(R.id.sessionSpeakerImg);
        v.setTag(holder);
        return v;
    }

    /**
     * Caches the header TextView so a reused header skips the view lookup.
     */
    static class HeaderViewHolder {
        TextView headerText;
    }

    /**
     * Caches the row's child views, filled once in newView and read by bindView on every rebind.
     */
    static class SpeakerViewHolder {
        TextView name;
        TextView company;
        ImageView photo;
    }
}
