package com.dorbevik.linksoft.view;

import com.dorbevik.linksoft.db.SettingParameter;
import com.dorbevik.linksoft.util.Utility;

/** Test helper: the state a paid answer leaves behind. */
class VipRule {

    static void makeVip() {
        new SettingParameter().setIsVip(true);
        new SettingParameter().setExpiredate(Utility.getLastDate(1));
    }
}
