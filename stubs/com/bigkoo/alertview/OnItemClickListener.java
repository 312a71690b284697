// Stand-in for the AlertView library (com.bigkoo.alertview), which can't be had here: told which
// button was tapped (cancel -1, then the destructive items, then the others, from 0).
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
