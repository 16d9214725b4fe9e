// Stand-in in stubs/ for the XPopup library (com.lxj.xpopup), written from the app's calls.
package com.lxj.xpopup.enums;

/** Popup animation kinds; the stand-in only stores the chosen value. */
public enum PopupAnimation {
    /**
     * The library defines many more values.
     */
    ScrollAlphaFromTop,
    ScrollAlphaFromBottom,
    NoAnimation
}
