// Stand-in in stubs/ for the XPopup library (com.lxj.xpopup), written from the app's calls.
package com.lxj.xpopup.interfaces;

/** Called when a row of a list popup is tapped. */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
