/*
 * Shows a non-cancellable consent dialog, guarded by a boolean in the "privacy" shared
 * preferences. The message is built from string resources, with two inline clickable titles that
 * open PrivacyActivity. Agreeing stores the flag, calls App's initSdk, dismisses the dialog and
 * then notifies the listener. Disagreeing only dismisses and notifies. The flag is written only on
 * agree, so the dialog comes back on each call until the user agrees.
 */
package com.bramerel.edit.lthree.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.activity.PrivacyActivity;

/**
 * The agreement dialog of the first start. Agreeing is remembered, so it shows only until then.
 */
public class PrivacyDialog {

    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    /**
     * Button callbacks, each run after the dialog is dismissed. The listener passed in may be
     * null.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Shows the dialog and returns true, or returns false when agreement was already given.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        // A missing key counts as not agreed.
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_privacy);
        // Back presses and outside touches don't close it, so one of the two buttons must be
        // pressed.
        dialog.setCancelable(false);

        String userAgreement = activity.getString(R.string.privacy_user_agreement);
        String privacyPolicy = activity.getString(R.string.privacy_policy_title);
        SpannableStringBuilder text = new SpannableStringBuilder(activity.getString(R.string.privacy_message_start));
        // Text is appended in the order start, agreement link, "and", policy link, end. Each span
        // covers only its own title.
        appendLink(text, userAgreement, activity, 1);
        text.append(activity.getString(R.string.privacy_and));
        appendLink(text, privacyPolicy, activity, 0);
        text.append(activity.getString(R.string.privacy_message_end));
        TextView content = dialog.findViewById(R.id.tv_privacy_content);
        content.setText(text);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.tv_privacy_agree).setOnClickListener(v -> {
            // apply() updates the in-memory value at once and writes to disk later, so an
            // immediate second showPrivacy call already returns false.
            prefs.edit().putBoolean(KEY_AGREED, true).apply();
            App.getInstance().initSdk();
            dialog.dismiss();
            if (listener != null) {
                listener.onPositiveClick();
            }
        });
        dialog.findViewById(R.id.tv_privacy_disagree).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onNegtiveClick();
            }
        });
        dialog.show();
        return true;
    }

    /** Appends the title as a link that opens PrivacyActivity (1 user agreement, 0 privacy policy). */
    private static void appendLink(SpannableStringBuilder text, String title, Context context, int type) {
        // start is taken before appending so the span covers exactly the title. With 10 characters
        // already present and a 4-character title, the span is [10,14). EXCLUSIVE_EXCLUSIVE keeps
        // later appends out of the link.
        int start = text.length();
        text.append(title);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // type is passed through unchanged: 1 for the agreement link and 0 for the policy
                // link, as showPrivacy sets them.
                PrivacyActivity.start(context, type);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
