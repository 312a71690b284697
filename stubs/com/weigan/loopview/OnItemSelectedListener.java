// Stand-in for the LoopView library (com.weigan.loopview), which can't be had here: told the index
// of the item the wheel settles on.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
