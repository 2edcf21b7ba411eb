package com.torbenix.fenvevio.modal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.TestSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** MODAL_OPEN: the lingxi layout answers the clicked button; the setting style shows grant states. */
@RunWith(RobolectricTestRunner.class)
public class ModalTest {

    @Before
    public void setUp() throws Exception {
        TestSdk.start();
    }

    @Test
    public void lingxiModalRepliesClickedButtonIndex() throws Exception {
        LuaCall.async_call("MODAL_OPEN", 61, "{\"title\":\"T\",\"option\":{\"style\":\"lingxi\",\"message\":\"M\",\"buttons\":[\"No\",\"Yes\"]}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("M", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(1, TestSdk.awaitCallback("ASYNC_CALL", 61).getInt("index"));
    }

    @Test
    public void modalWithoutOptionShowsSystemDialog() throws Exception {
        LuaCall.async_call("MODAL_OPEN", 64, "{\"title\":\"T\"}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ModalDialogFragment.getShowingInstance().close();
    }

    @Test
    public void fragmentRecreatedWithoutOptionResumesWithoutCrash() throws Exception {
        // As the framework re-creates it after a restart: no option, so no dialog is built.
        TestSdk.activity.getFragmentManager().beginTransaction().add(new ModalDialogFragment(), "restored").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, TestSdk.activity.getFragmentManager().findFragmentByTag("restored"));
    }

    @Test
    public void closeButtonRepliesNoButton() throws Exception {
        LuaCall.async_call("MODAL_OPEN", 62, "{\"title\":\"T\",\"option\":{\"style\":\"lingxi\",\"buttons\":[\"OK\"]}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close_btn).performClick();
        assertEquals(-1, TestSdk.awaitCallback("ASYNC_CALL", 62).getInt("index"));
    }

    @Test
    public void settingModalShowsEachGroupsGrantState() throws Exception {
        shadowOf(TestSdk.activity).grantPermissions(Manifest.permission.CAMERA);
        LuaCall.async_call("MODAL_OPEN", 63, "{\"title\":\"P\",\"option\":{\"style\":\"setting\",\"text\":{\"authorized\":\"on\",\"unauthorized\":\"off\"},"
                + "\"permissions\":[{\"category\":\"Camera\",\"desc\":\"c\",\"permissions\":[\"android.permission.CAMERA\"]},"
                + "{\"category\":\"Mic\",\"desc\":\"m\",\"permissions\":[\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\"]}]}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            String name = ((TextView) row.findViewById(R.id.permission_name)).getText().toString();
            String status = ((TextView) row.findViewById(R.id.permission_status)).getText().toString();
            assertEquals(name.equals("Camera") ? "on" : "off", status);
        }
    }
}
