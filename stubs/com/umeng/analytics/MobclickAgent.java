// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry serves:
// events are recorded nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }
}
