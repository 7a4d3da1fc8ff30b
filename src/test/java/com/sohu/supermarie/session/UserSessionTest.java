/*
 * Checks UserSession's caching. With no stored user, getUser gives null and reads again on the
 * next call. A stored JSON user is parsed once and kept, so clearing the preference afterwards
 * still returns the same object.
 */
package com.sohu.supermarie.session;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.sohu.supermarie.device.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void storedUserIsParsedOnceAndAbsentUserIsReadAgain() {
        // The helper and cachedUser are static and could still hold values from an earlier test,
        // which would break the null start.
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "prefs", null);
        ReflectionHelpers.setStaticField(UserSession.class, "cachedUser", null);
        Application app = RuntimeEnvironment.getApplication();
        UserSession session = UserSession.getInstance();

        assertNull(session.getUser(app));

        PreferenceHelper.getInstance(app).putString("user", "{\"id\":1,\"name\":\"a\"}");
        UserInfo user = session.getUser(app);
        assertNotNull(user);
        PreferenceHelper.getInstance(app).putString("user", "");
        // assertSame proves the cached instance is returned rather than the now-empty preference
        // being read again.
        assertSame(user, session.getUser(app));
    }
}
