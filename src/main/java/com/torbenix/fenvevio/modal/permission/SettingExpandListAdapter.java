/*
 * Backs an expandable list in which each group row is one PermissionInfo, showing its trimmed name
 * and a status label, and each group has at most one child row holding the item's desc text. Group
 * rows read the item's status on every bind and pick label text from the JSON text object, falling
 * back to built-in strings. Tapping a status label opens the permission settings screen through
 * GrantManager, using the FenveVio instance's context rather than the adapter's context. Null
 * constructor inputs are replaced by empty ones, so counts and text lookups work without null
 * checks.
 */
package com.torbenix.fenvevio.modal.permission;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.grant.GrantManager;

import java.util.ArrayList;

import org.json.JSONObject;

class SettingExpandListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<PermissionInfo> dataList;
    private JSONObject textJsonObj;

    public SettingExpandListAdapter(Context context, ArrayList<PermissionInfo> dataList, JSONObject textJsonObj) {
        super();
        this.context = context;
        // An empty list gives zero groups, so a dialog built without parsed permissions shows an
        // empty list.
        this.dataList = dataList == null ? new ArrayList<PermissionInfo>() : dataList;
        // With an empty object, every optString lookup falls back to its built-in default label.
        this.textJsonObj = textJsonObj == null ? new JSONObject() : textJsonObj;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // childPosition is ignored because getChildrenCount never reports more than one child per
        // group.
        return dataList.get(groupPosition).desc;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Rows are recycled by the list; a new child layout is inflated only when no old view is
        // passed in.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fenvevio_modal_permission_setting_child_item, null);
        }

        Object item = getChild(groupPosition, childPosition);
        // A null desc fails the instanceof test, so the recycled view keeps whatever text it
        // already had.
        if (item instanceof String) {
            TextView dialog_message = (TextView) convertView.findViewById(R.id.dialog_message);
            dialog_message.setText((String) item);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosititon) {
        // A null or empty desc yields no child, so such a group expands to nothing instead of a
        // blank row.
        return TextUtils.isEmpty(dataList.get(groupPosititon).desc) ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PermissionInfo item = (PermissionInfo) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fenvevio_modal_permission_setting_group_item, null);
        }

        int status = item.getStatus();
        TextView permissionStatus = (TextView) convertView.findViewById(R.id.permission_status);
        permissionStatus.setOnClickListener(null);
        // The listener does not depend on the position, so every row's label opens the same
        // settings screen.
        permissionStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GrantManager.gotoPermissionSetting(FenveVio.getInstance().getCtx());
            }
        });


        // Only status 1 gets the grey "authorized" label; any other value, such as 0 or -1, gets
        // the base_main colour and the "unauthorized" label.
        if (status == 1) {
            permissionStatus.setTextColor(Color.parseColor("#8E8E8E"));
            permissionStatus.setText(textJsonObj.optString("authorized", "已授权"));
        } else {
            permissionStatus.setTextColor(permissionStatus.getResources().getColor(R.color.base_main));
            permissionStatus.setText(textJsonObj.optString("unauthorized", "前往设置"));
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.permission_name);
        nameView.setText(item.name.trim());
        // The divider is hidden on the first group so no line is drawn above the top row.
        convertView.findViewById(R.id.group_header_divider)
                .setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
