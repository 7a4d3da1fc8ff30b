/*
 * Lazily loads the current user from the "user" preference, parses its JSON into UserInfo and
 * caches the result in a static field. getInstance is a double-checked lazy singleton.
 */
package com.sohu.supermarie.session;

import android.content.Context;

import com.sohu.supermarie.device.JsonUtils;
import com.sohu.supermarie.device.PreferenceHelper;

/**
 * 用户session
 */
public class UserSession {

    private static UserSession instance;
    /**
     * Once set, cachedUser is never cleared here, so later changes to the stored preference go
     * unseen. A failed parse leaves it null, so the next getUser call reads and parses again.
     */
    private static UserInfo cachedUser;

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    public UserInfo getUser(Context context) {
        if (cachedUser == null) {
            String userStr = PreferenceHelper.getInstance(context).getString("user");
            // PreferenceHelper gives "" for a missing key, so this check also covers an absent user.
            if (userStr == null || "".equals(userStr)) {
                return null;
            }
            cachedUser = JsonUtils.fromJson(userStr, UserInfo.class);
        }
        return cachedUser;
    }

}
