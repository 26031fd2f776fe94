/*
 * Compound input field that inflates a layout holding an edit text, a label above it and an eye
 * icon, and sets the field up as plain, email or password input. initialize wires the icon to
 * toggle password masking and sets the label's starting visibility. show(label) must be called
 * afterwards: it applies theme colors, sets the label and hint text, and attaches the watcher that
 * shows the label only while text is present. Typed text is saved into a Bundle in
 * onSaveInstanceState and reapplied, posted to the view's queue, in onRestoreInstanceState.
 */
package com.zenririx.android.minutapominute.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;

public class CustomEditText extends LinearLayout {
    /**
     * Keys of the Bundle built in onSaveInstanceState; onRestoreInstanceState must read the same
     * keys back.
     */
    private static final String STATE_SUPER_CLASS = "super";
    private static final String BUNDLE_TEXT = "BUNDLE_TEXT";

    /**
     * Inner field; getText, setText, addTextChangedListener and getEditText all delegate to or
     * expose it.
     */
    private AppCompatEditText mEditText;
    private ImageView mShowPassIcon;
    /**
     * Label above the field; evaluateTopHint keeps it hidden while the field is empty.
     */
    private TextView mTopHint;

    public CustomEditText(Context context) {
        super(context);
        initialize(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        // The parent's own state is nested under its key, so restore can unwrap it and hand it
        // back to LinearLayout before reading the text.
        bundle.putParcelable(STATE_SUPER_CLASS, super.onSaveInstanceState());
        bundle.putString(BUNDLE_TEXT, mEditText.getText().toString());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A Bundle is what onSaveInstanceState above returns; any other Parcelable goes to the
        // parent untouched.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER_CLASS));
            final String text = bundle.getString(BUNDLE_TEXT);
            // Posting runs setText after this restore pass, in which the inner edit text restores
            // its own state after its parent, so this saved text is the last one written.
            mEditText.post(new Runnable() {
                @Override public void run() {
                    mEditText.setText(text);
                }
            });
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Inflating with this as root makes the three views looked up below children of this
        // LinearLayout, so the findViewById calls must come after it.
        inflate(getContext(), R.layout.view_custom_edittext, this);

        mEditText = findViewById(R.id.custom_edittext_edittext);
        mShowPassIcon = findViewById(R.id.custom_edittext_show_pass);
        mTopHint = findViewById(R.id.custom_edittext_top_hint);

        // Plain text by default; setAsPassword or setAsEmail change it later.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mShowPassIcon.setVisibility(View.GONE);
        mShowPassIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation method is what showPasswordVisibility(true) sets, so it
                // means the password is visible and a click masks it again; any other method means
                // masked, so a click reveals it.
                if (mEditText.getTransformationMethod() == null) {
                    showPasswordVisibility(false);
                } else {
                    showPasswordVisibility(true);
                }
                // Puts the caret after the last character, e.g. at index 8 for 8 characters, so
                // toggling leaves the cursor at the end of the input.
                mEditText.setSelection(mEditText.getText().length());
            }
        });

        // Runs on the still-empty field, so the label starts hidden.
        evaluateTopHint();
    }

    /**
     * Get current input text in editText as String
     */
    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * Set editText as password, set input type and show password label
     */
    public void setAsPassword() {
        mShowPassIcon.setVisibility(View.VISIBLE);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ViewCompat.setAutofillHints(mEditText, View.AUTOFILL_HINT_PASSWORD);
        // Starts masked, so the icon shows the "show" image and its accessibility description.
        showPasswordVisibility(false);
    }

    /**
     * Set editText as email field, set input type email
     */
    public void setAsEmail() {
        // Hides the icon in case setAsPassword ran earlier on this view.
        mShowPassIcon.setVisibility(View.GONE);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ViewCompat.setAutofillHints(mEditText, View.AUTOFILL_HINT_EMAIL_ADDRESS);
    }

    /**
     * Set text to edit text if needed
     */
    public void setText(String text) {
        mEditText.setText(text);
    }

    /**
     * Do not forget to call this method to show this view
     */
    public void show(String label) {
        showColors();

        mTopHint.setText(label);
        mEditText.setHint(label);
        // Each call adds one more watcher, so calling show twice makes every edit run
        // evaluateTopHint twice.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int startIndex, int count, int afterCount) {
            }

            @Override public void onTextChanged(CharSequence charSequence, int startIndex, int beforeCount, int count) {
            }

            @Override public void afterTextChanged(Editable editable) {
                evaluateTopHint();
            }
        });
    }

    /**
     * Add new listener for detecting change in edit text
     */
    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    /**
     * Hide hint at start and show it after user starts typing
     */
    private void evaluateTopHint() {
        // While empty, the label text is already visible as the hint set in show(), so the label
        // above is hidden.
        if (mEditText.getText().toString().isEmpty()) {
            mTopHint.setVisibility(View.GONE);
        } else {
            mTopHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hide password in edit text
     * @param visible if true, pass is shown
     */
    private void showPasswordVisibility(boolean visible) {
        if (visible) {
            // Null transformation shows the raw characters; the click handler reads this null as
            // the visible state.
            mEditText.setTransformationMethod(null);
            mShowPassIcon.setImageResource(R.drawable.ic_visibility_off);
            mShowPassIcon.setContentDescription(mShowPassIcon.getContext().getString(R.string.accessibility_hide_pass));
        } else {
            mEditText.setTransformationMethod(new PasswordTransformationMethod());
            mShowPassIcon.setImageResource(R.drawable.ic_visibility);
            mShowPassIcon.setContentDescription(mShowPassIcon.getContext().getString(R.string.accessibility_show_pass));
        }
    }

    /**
     * Set colors for edit text
     */
    public void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintEditText(mEditText);
        BaseApplication.getInstance().getColoringUtils().tintGrayIcon(mShowPassIcon);
        BaseApplication.getInstance().getColoringUtils().ripple(mShowPassIcon);
        // The dark mode flag is read at call time, so showColors must run again after the theme
        // changes for the label color to follow.
        mTopHint.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.edittext_custom_hint_dark : R.color.edittext_custom_hint));
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mTopHint);
    }

    /**
     * Return inner edit text used in this view
     */
    public EditText getEditText() {
        return mEditText;
    }
}
