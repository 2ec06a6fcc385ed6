/*
 * Callback contract that supplies a label and a view for each group position.
 */
package edu.melvora.swant.util.unused;

import android.view.View;

public interface PowerGroupListener {
    String getGroupName(int groupPosition);

    View getGroupView(int groupPosition);
}
