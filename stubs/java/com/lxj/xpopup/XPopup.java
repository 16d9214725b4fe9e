// Stand-in in stubs/ for the XPopup library (com.lxj.xpopup), written from the app's calls.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnSelectListener;

/** Entry point: XPopup.Builder collects options and creates list popups. */
public class XPopup {

    private XPopup() {
    }

    public static class Builder {
        private final Context context;
        private boolean hasShadowBg = true;
        private View atView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            this.hasShadowBg = hasShadowBg;
            return this;
        }

        /** The popup opens as a plain dialog: animation and centring are not imitated. */
        public Builder popupAnimation(PopupAnimation popupAnimation) {
            return this;
        }

        public Builder isCenterHorizontal(boolean centerHorizontal) {
            return this;
        }

        public Builder atView(View atView) {
            this.atView = atView;
            return this;
        }

        /** A list popup attached near atView; icons are shown left of each row. */
        public BasePopupView asAttachList(String[] texts, int[] iconIds, OnSelectListener listener) {
            return new BasePopupView(context, null, texts, iconIds, listener, hasShadowBg, atView);
        }

        /** A titled list popup (shown as a dialog list). */
        public BasePopupView asBottomList(String title, String[] texts, OnSelectListener listener) {
            // The title becomes the dialog's title; the library's bottom list is a sheet that
            // rises from the screen's bottom edge.
            return new BasePopupView(context, title, texts, null, listener, hasShadowBg, atView);
        }
    }
}
