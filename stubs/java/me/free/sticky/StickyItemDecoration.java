// Stand-in for StickyItemDecoration (me.free.sticky): keeps the section header of the rows at the top of a vertical
// RecyclerView drawn over them, pushed up by the next header. A header row is one holding a view tagged
// Boolean.TRUE; each header is snapshotted when it reaches the top.
package me.free.sticky;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class StickyItemDecoration extends RecyclerView.ItemDecoration {
    private final SparseArray<Bitmap> mHeaders = new SparseArray<>();

    private static boolean isHeader(View row) {
        return row.findViewWithTag(Boolean.TRUE) != null;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) return;
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        if (position == RecyclerView.NO_POSITION) return;
        if (isHeader(first) && first.getWidth() > 0 && first.getHeight() > 0) {
            Bitmap snapshot = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
            first.draw(new Canvas(snapshot));
            mHeaders.put(position, snapshot);
        }
        Bitmap header = null;
        for (int i = 0; i < mHeaders.size() && mHeaders.keyAt(i) <= position; i++) header = mHeaders.valueAt(i);
        if (header == null) return;
        int top = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View row = parent.getChildAt(i);
            if (isHeader(row)) {
                top = Math.min(0, row.getTop() - header.getHeight());
                break;
            }
        }
        c.drawBitmap(header, first.getLeft(), top, null);
    }
}
