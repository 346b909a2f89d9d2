/*
 * Checks how JuniorPreferences derives the user role from a SharedPreferences store: with nothing
 * stored it reads 1; with only the APPTYPE flag stored as false it reads 2; and a role set through
 * setApplicationUserType is read back.
 */
package com.quavilor.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The role that every screen routes on (1 = parent, 2 = staff), as the stored profile gives it. */
@RunWith(RobolectricTestRunner.class)
public class JuniorPreferencesTest {

    private SharedPreferences store;
    private JuniorPreferences preferences;

    @Before
    public void setUp() {
        // The store is the same "MyPrefs" file the test edits directly, so writes on either side
        // are seen by the other.
        store = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        preferences = new JuniorPreferences(store);
    }

    @Test
    public void userTypeComesFromTheStoredRoleAndFallsBackToTheOldParentFlag() {
        assertEquals(1, preferences.getApplicationUserType());

        store.edit().clear().putBoolean(JuniorPreferences.APPTYPE, false).commit();
        assertEquals(2, preferences.getApplicationUserType());
        // Reading the role has a side effect: the derived 2 is written under APPUSERTYPE.
        assertEquals(2, store.getInt(JuniorPreferences.APPUSERTYPE, -1));

        preferences.setApplicationUserType(1);
        assertEquals(1, preferences.getApplicationUserType());
    }
}
