/*
 * Shows a dialog that lists permission categories and whether each one is granted. initArguments
 * parses the "option" argument string as JSON: its "permissions" array is merged by category into
 * PermissionInfo items, and its "text" object carries label overrides. Both are handed to
 * SettingExpandListAdapter when onCreateDialog builds the view. onResume calls
 * notifyDataSetChanged so the rows are bound again and each item's status is read again, for
 * example after the user comes back from the settings screen that a status label opened.
 */
package com.torbenix.fenvevio.modal.permission;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.modal.ModalDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsDialogFragment extends ModalDialogFragment {
    private ArrayList<PermissionInfo> permissionList = null;
    private SettingExpandListAdapter listAdapter = null;
    private ExpandableListView expandableListView = null;
    private JSONObject textObj = null;

    private View modalDialogView;

    @Override
    protected void initArguments() {
        super.initArguments();

        Bundle arguments = getArguments();
        String optionInfo = arguments.getString("option");
        // If the argument is missing or fails to parse, permissionList and textObj stay null and
        // the adapter falls back to an empty list and default labels.
        if (optionInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(optionInfo);
                JSONArray jsonPermissions = jsonObject.optJSONArray("permissions");
                permissionList = buildPermissionList(jsonPermissions);
                textObj = jsonObject.optJSONObject("text");
            } catch (JSONException e) {
            }
        }
    }

    private void createModalDialogView() {
        // The list adapter is created here, so it is built from the fields that initArguments has
        // already set.
        modalDialogView = getActivity().getLayoutInflater().inflate(R.layout.fenvevio_modal_permission_setting_dialog, null);
        initListView(modalDialogView);

        modalDialogView.findViewById(R.id.dialog_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // The title comes from the base class; the layout's own title text is kept when it is null
        // or empty.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) modalDialogView.findViewById(R.id.dialog_title)).setText(title);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null option means there is nothing to show, so the fragment stops acting as a dialog
        // and dismisses itself before any view is inflated.
        if (option == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }

        createModalDialogView();

        Dialog dialog = new Dialog(getActivity(), R.style.EjoyLingxiDialog);
        // Outside taps never close the dialog, and a modal option also stops the back key from
        // cancelling it; the close button still dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(!option.modal);
        // The window background is made transparent so only the inflated layout's own background
        // is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(modalDialogView);

        return dialog;
    }

    private void initListView(View contentView) {
        expandableListView = (ExpandableListView) contentView.findViewById(R.id.list_view);

        listAdapter = new SettingExpandListAdapter(getActivity(), permissionList, textObj);

        expandableListView.setAdapter(listAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Entries that share a category are merged into one PermissionInfo. For example,
     * [{category:"cam",desc:"a",permissions:["X"]},{category:"cam",desc:"b",permissions:["Y"]}]
     * gives one item with desc "a" and permissions X and Y, because the later desc is dropped. A
     * missing category reads as "", so all such entries merge together. A null array returns null,
     * and the result follows HashMap order, not input order.
     */
    private ArrayList<PermissionInfo> buildPermissionList(JSONArray permissions) {
        HashMap<String, PermissionInfo> permissionHashMap = null;
        if (permissions != null) {
            permissionHashMap = new HashMap<String, PermissionInfo>(permissions.length());
            for (int i = 0; i < permissions.length(); i++) {
                JSONObject permissionObj = permissions.optJSONObject(i);
                if (permissionObj != null) {
                    String category = permissionObj.optString("category");
                    String desc = permissionObj.optString("desc");
                    JSONArray permissionNameArray = permissionObj.optJSONArray("permissions");

                    PermissionInfo permissionItem = null;
                    if (permissionHashMap.containsKey(category)) {
                        permissionItem = permissionHashMap.get(category);
                    } else {
                        permissionItem = new PermissionInfo(category, desc);
                    }

                    if (permissionNameArray != null) {
                        for (int j = 0; j < permissionNameArray.length(); j++) {
                            permissionItem.addPermission(permissionNameArray.optString(j));
                        }
                    }

                    permissionHashMap.put(category, permissionItem);
                }
            }
        }

        if (permissionHashMap == null) {
            return null;
        }

        return new ArrayList<PermissionInfo>(permissionHashMap.values());
    }
}
