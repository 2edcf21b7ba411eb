/*
 * Shows a full-window loading overlay as a DialogFragment and builds the views inside it. A
 * LoadingOption parsed from the "option" argument picks the layout: a bare animated spinner, or,
 * when a title is set, a dimmed screen with spinner, title text and a cancel button. A static
 * reference tracks the fragment on screen; show sets it and onDismiss clears it, so LoadingOpener
 * and the statically built cancel listener can reach the current dialog. Cancel reports {"value":
 * -1} to LuaCall under the callback id passed in the "cbid" argument.
 */
package com.torbenix.fenvevio.loading;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingDialogFragment extends DialogFragment {
    private static final String TAG = "LoadingDialogFragment";

    /**
     * Parsed in onCreate from the arguments; onCreateDialog and onCreateView read it, so they rely
     * on onCreate having run first.
     */
    private LoadingOption option = null;
    /**
     * Callback id for the cancel result; only values above zero are reported, and it is reset to
     * -1 after one report.
     */
    private int cbid = -1;
    /**
     * Static so that code holding no fragment reference can find the dialog on screen; null while
     * none is showing.
     */
    private static LoadingDialogFragment showingInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the style choice below, which reads option; getArguments must return a
        // bundle, as LoadingOpener ensures by setting both keys.
        initArguments();

        // Same title test as createLoadingView, so a titled dialog gets a translucent fullscreen
        // theme behind the dimmed custom layout, and an untitled one a plain panel theme.
        if (option != null && option.title != null && !option.title.isEmpty()) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        } else {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Panel);
        }
    }

    private void initArguments() {
        Bundle argument = getArguments();
        option = new LoadingOption(argument.getString("option"));
        cbid = argument.getInt("cbid", -1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateDialog");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (null != savedInstanceState) {
            // a restored dialog is dismissed instead of being shown again
            LogUtil.d(TAG, "onCreateDialog restore from saveInstance, dismiss first");
            setShowsDialog(false);
            dismiss();
            return null;
        }
        Window window = dialog.getWindow();
        // requestFeature has to be called before any content is set on the window, which happens
        // later when the fragment attaches its view.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // modal defaults to true, so unless the option sets "modal": false, a back press or an
        // outside touch does not close the dialog.
        setCancelable(!option.modal);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wrapping in a FrameLayout lets the gravity in the child's FrameLayout.LayoutParams
        // center it.
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.addView(createLoadingView(getActivity(), option));
        return frameLayout;
    }

    /**
     * A non-empty title gives the custom overlay with text and cancel button; a null option or an
     * empty title gives the bare spinner.
     */
    public static View createLoadingView(final Activity activity, final LoadingOption option) {
        View view;
        if (option != null && option.title != null && !option.title.isEmpty()) {
            view = createCustomLoadingView(activity, option);
        } else {
            view = createLoadingView(activity);
        }
        return view;
    }

    public static View createLoadingView(final Activity activity) {
        View loadingView;
        // Android P and later decode the animated progressbar drawable with ImageDecoder; older
        // versions use LoadingMovie playing a raw resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LogUtil.i(TAG, "AnimatedImageDrawable loading");
            ImageView loadingImg = new ImageView(activity);
            Resources resources = activity.getResources();
            ImageDecoder.Source source = ImageDecoder.createSource(resources, R.drawable.progressbar);
            try {
                AnimatedImageDrawable drawable = (AnimatedImageDrawable) ImageDecoder.decodeDrawable(source);
                loadingImg.setImageDrawable(drawable);
                loadingImg.setBackgroundResource(R.drawable.fenvevio_loading_bg);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                loadingImg.setLayoutParams(layoutParams);
                drawable.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingView = loadingImg;
        } else {
            LogUtil.i(TAG, "Movie loading");
            LoadingMovie loadingMovie = new LoadingMovie(activity);
            loadingMovie.setResource(R.raw.fenvevio_progressbar);
            loadingMovie.setBackgroundResource(R.drawable.fenvevio_loading_bg);
            // LoadingMovie does not override onMeasure, so it gets a fixed 136 by 136 pixel box
            // here instead of wrap_content.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(136, 136, Gravity.CENTER);
            loadingMovie.setLayoutParams(layoutParams);
            loadingView = loadingMovie;
        }

        return loadingView;
    }

    /**
     * Builds a half-transparent full-screen root holding a centered column stacked by top margins:
     * a 128-pixel spinner at the top, the title text at 200 pixels and the cancel button at 320
     * pixels.
     */
    private static View createCustomLoadingView(final Activity activity, final LoadingOption option) {
        FrameLayout rootView = new FrameLayout(activity);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Alpha 128 out of 255 dims the screen behind the column by about half.
        rootView.setBackgroundColor(Color.argb(128, 0, 0, 0));

        FrameLayout layoutView = new FrameLayout(activity);
        layoutView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        View loadingImg;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LogUtil.i(TAG, "AnimatedImageDrawable loading");
            ImageView loadingView = new ImageView(activity);
            loadingImg = loadingView;
            Resources resources = activity.getResources();
            ImageDecoder.Source source = ImageDecoder.createSource(resources, R.drawable.progressbar);
            try {
                AnimatedImageDrawable drawable = (AnimatedImageDrawable) ImageDecoder.decodeDrawable(source);
                loadingView.setImageDrawable(drawable);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(128, 128, Gravity.CENTER_HORIZONTAL);
                loadingView.setLayoutParams(layoutParams);
                loadingView.setTranslationY(0);
                drawable.start();
            } catch (Exception e) {
                e.printStackTrace();
                // If decoding or the cast fails, a platform ProgressBar takes the ImageView's
                // place so a spinner still shows.
                loadingImg = new ProgressBar(activity);
            }
        } else {
            LogUtil.i(TAG, "Movie loading");
            LoadingMovie loadingMovie = new LoadingMovie(activity);
            loadingImg = loadingMovie;
            loadingMovie.setResource(R.raw.fenvevio_progressbar);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(128, 128, Gravity.CENTER_HORIZONTAL);
            loadingMovie.setLayoutParams(layoutParams);
            loadingMovie.setTranslationY(0);
        }
        // An empty 128 by 128 view in the same slot as the spinner; it draws nothing and only
        // occupies that space.
        View loadingImgTop = new View(activity);
        loadingImgTop.setLayoutParams(new FrameLayout.LayoutParams(128, 128, Gravity.CENTER_HORIZONTAL));
        loadingImgTop.setTranslationY(0);

        layoutView.addView(loadingImgTop);
        layoutView.addView(loadingImg);

        TextView textView = new TextView(activity);
        textView.setText(option.title);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        textView.setTextColor(Color.WHITE);
        textView.setSingleLine(false);
        textView.setMaxLines(2);
        // 500 pixels wide with at most two lines; the 200-pixel top margin places the text below
        // the 128-pixel spinner.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(500, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        layoutParams.topMargin = 200;
        textView.setLayoutParams(layoutParams);
        layoutView.addView(textView);

        Button cancelBtn = new Button(activity);
        String cancelButtonTitle = "Cancel";
        // Falls back to "Cancel" when the option's button title is null or empty.
        if (option.cancelButtonTitle != null && !option.cancelButtonTitle.isEmpty()) {
            cancelButtonTitle = option.cancelButtonTitle;
        }
        cancelBtn.setText(cancelButtonTitle);
        cancelBtn.setTextSize(12);
        cancelBtn.setTextColor(Color.WHITE);
        cancelBtn.setBackgroundColor(Color.argb(128, 128, 128, 128));
        cancelBtn.setBackground(createRoundedBackground(128, 8));
        // 280 by 120 pixels; the 320-pixel top margin puts the button below the text area.
        FrameLayout.LayoutParams cancelBtnLayoutParams = new FrameLayout.LayoutParams(280, 120, Gravity.CENTER_HORIZONTAL);
        cancelBtnLayoutParams.topMargin = 320;
        cancelBtn.setLayoutParams(cancelBtnLayoutParams);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is created in a static method, so it reaches the fragment through
                // the static reference; if no dialog is showing, the click does nothing.
                LoadingDialogFragment fragment = LoadingDialogFragment.getShowingInstance();
                if (fragment == null) {
                    return;
                }
                fragment.dismiss();

                JSONObject resultJson = new JSONObject();
                try {
                    // Putting an int cannot realistically fail, so a JSONException is rethrown
                    // unchecked rather than handled.
                    resultJson.put("value", -1);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // Only positive callback ids are reported; resetting to -1 afterwards stops a
                // second report from the same fragment.
                if (fragment.cbid > 0) {
                    LuaCall.onAsyncCallResponse(fragment.cbid, resultJson, null);
                    fragment.cbid = -1;
                }
            }
        });
        layoutView.addView(cancelBtn);
        rootView.addView(layoutView);
        return rootView;
    }

    /**
     * Fills a rounded rectangle with black at the given alpha; the array holds eight values
     * because RoundRectShape takes an x and a y radius for each of the four corners.
     */
    private static Drawable createRoundedBackground(int alphaValue, int cornerRadius) {
        ShapeDrawable drawable = new ShapeDrawable();
        float[] cornerRadii = new float[] {
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
        };
        drawable.setShape(new RoundRectShape(cornerRadii, null, null));
        drawable.getPaint().setColor(Color.argb(alphaValue, 0, 0, 0));
        return drawable;
    }

    public static LoadingDialogFragment getShowingInstance() {
        return showingInstance;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Set before super.show so the reference exists as soon as the transaction is queued;
        // LoadingOpener checks it to keep to one loading dialog.
        showingInstance = this;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared when the dialog is dismissed, whether by the cancel button,
        // LoadingOpener.dismiss or a non-modal back press, so a new dialog can be opened
        // afterwards.
        showingInstance = null;
        super.onDismiss(dialog);
    }
}
