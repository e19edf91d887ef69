/*
 * Keeps the last cursor it delivered and closes each cursor it replaces, cancels or still holds at
 * reset, so no cursor is left open. Subclasses supply loadInBackground. onStartLoading hands back
 * the held cursor and reloads only when content changed or no cursor is held.
 */
package app.schedule.data;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

public abstract class CursorResultLoader extends AsyncTaskLoader<Cursor> {
		private Cursor cursor;

		public CursorResultLoader(Context context) {
			super(context);
		}
		@Override
		public void deliverResult(Cursor data) {
			if (isReset()) {
				if (data != null) {
					data.close();
				}
				return;
			}
			Cursor oldCursor = this.cursor;
			this.cursor = data;
			if (isStarted()) {
				super.deliverResult(data);
			}
			// Closed only after delivery, so the receiver has already moved to the new cursor. The
			// identity check keeps a redelivered cursor open.
			if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
				oldCursor.close();
			}
		}

		@Override
		public void onCanceled(Cursor cursor) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		@Override
		protected void onReset() {
			super.onReset();

			// Ensure the loader is stopped
			onStopLoading();

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			cursor = null;
		}

		@Override
		protected void onStartLoading() {
			if (cursor != null) {
				deliverResult(cursor);
			}
			if (takeContentChanged() || cursor == null) {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}
	}
