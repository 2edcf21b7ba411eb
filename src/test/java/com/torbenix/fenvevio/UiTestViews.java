package com.torbenix.fenvevio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds a view by its text in a window's view tree (dialogs that the SDK builds in code). */
public final class UiTestViews {
    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
