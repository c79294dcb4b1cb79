// Stand-in for the cursor-backed AmazingAdapter base that the app's feed adapter extends (shipped
// obfuscated beside the android-amazing-listview library, which no registry serves): rows come
// from a Cursor through newView/bindView, and load-more is switched on and off by the feed.
// Written from the app's caller.
package com.foound.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

public abstract class AmazingCursorAdapter extends AmazingAdapter {
    protected final Context context;
    private Cursor cursor;

    /** autoRequery is accepted for the caller's form; the cursor is only replaced with setCursor. */
    public AmazingCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        this.context = context;
        this.cursor = cursor;
    }

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    public abstract void bindView(View view, Context context, Cursor cursor);

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View view = convertView != null ? convertView : newView(context, cursor, parent);
        bindView(view, context, cursor);
        return view;
    }

    @Override
    public int getCount() {
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            int idColumn = cursor.getColumnIndex("_id");
            return idColumn >= 0 ? cursor.getLong(idColumn) : position;
        }
        return 0;
    }

    /** Shows the rows of the given cursor (null shows none). The old cursor is left to its owner. */
    public void setCursor(Cursor newCursor) {
        cursor = newCursor;
        setLoadingPage(false);
        notifyDataSetChanged();
    }

    /** Empties the list and stops load-more. */
    public void reset() {
        cursor = null;
        notifyNoMorePages();
    }

    public void enableLoadMore() {
        notifyMayHaveMorePages();
    }

    public void disableLoadMore() {
        notifyNoMorePages();
    }
}
