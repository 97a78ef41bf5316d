/*
 * Checks two SDK rules under Robolectric. The first is that MGSDKAccountStore keeps a per-app-key
 * account list, newest save first, that a new store object on the same key reads back. The second
 * is that an int meta-data value is read back as text, and that CharsWatcher strips white space
 * typed or appended into an EditText.
 */
package com.mg.usercentersdk.util.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.EditText;

import com.mg.usercentersdk.util.CharsWatcher;
import com.mg.usercentersdk.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkStateRulesTest {

    @Test
    public void accountStoreKeepsNewestFirst() {
        Application app = RuntimeEnvironment.getApplication();
        MGSDKAccountStore store = new MGSDKAccountStore(app, "rules-key");
        store.saveAccount("anna", "pw1", "Account", "11");
        store.saveAccount("bert", null, "Visitor", "22");
        store.saveAccount("carl", "pw3", "Account", "33");
        assertArrayEquals(new String[]{"carl", "bert", "anna"}, store.getAccountList());
        // A null password, as saved for the visitor bert, reads back as an empty string rather
        // than null.
        assertEquals("", store.getAccountPwd("bert"));

        // saving an account again moves it to the front with its new data, without a duplicate
        store.saveAccount("anna", "pw9", "Account", "11");
        assertArrayEquals(new String[]{"anna", "carl", "bert"}, store.getAccountList());
        assertEquals("pw9", store.queryUserBean().get(0).getPassword());
        // getUserId follows the latest save, so after re-saving anna it is her id 11, not carl's
        // 33.
        assertEquals("11", store.getUserId());

        store.deleteAccount("carl");
        assertArrayEquals(new String[]{"anna", "bert"}, store.getAccountList());
        // The type of a deleted account reads back as an empty string.
        assertEquals("", store.getAccountType("carl"));
        // A fresh store on the same key still sees bert's type, so the saved data outlives the
        // store object that wrote it.
        assertEquals("Visitor", new MGSDKAccountStore(app, "rules-key").getAccountType("bert"));
        // each app key has its own list
        assertEquals(0, new MGSDKAccountStore(app, "other-key").getAccountList().length);
    }

    @Test
    public void metaDataIsReadAsTextAndTypedWhiteSpaceIsStripped() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putInt("ChannelID", 1001);   // aapt stores "1001" as an int
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Meta-data stored as the int 1001 comes back as the text "1001"; a key that is absent
        // gives null.
        assertEquals("1001", Utils.getMeteDataByKey(activity, "ChannelID"));
        assertNull(Utils.getMeteDataByKey(activity, "NoSuchKey"));

        EditText field = new EditText(activity);
        field.addTextChangedListener(new CharsWatcher(field));
        // Spaces and tabs are removed from set and appended text alike: " us er\t" plus " 1" ends
        // as "user1".
        field.setText(" us er\t");
        field.getText().append(" 1");
        assertEquals("user1", field.getText().toString());
    }
}
