/*
 * Expiry date input with an MM/YY hint. beforeTextChanged records the old text, and
 * afterTextChanged reformats only when the text grew, so deletions are left as typed. It then
 * validates the displayed text.
 */
package io.smooch.com.devmarvel.creditcardentry.fields;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import io.smooch.com.devmarvel.creditcardentry.internal.CardUtils;

public class ExpiryDateField extends CardInputField {


    private String previousText;

    public ExpiryDateField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void validate(String number) {
        // Only the length is checked, so "12/25" passes on length alone.
        boolean valid = number.length() == 5;
        if (valid) {
            setValid(true);
        }
        else {
            setValid(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
       final String newText = s.toString();

        // previousText is set by beforeTextChanged, which runs before this method for the same
        // edit.
        if (newText.length() > previousText.length()) {
            formatInput(newText);
        }
        validate(getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
        previousText = s.toString();
    }

    @Override
    void init() {
        super.init();
        this.setHint("MM/YY");
    }

    /**
     * Helper method to format the expiry string
     * Also moves the cursor and focus
     */
    public void formatInput(@NonNull String newText) {
        // Detached so that setText does not recurse into afterTextChanged.
        removeTextChangedListener(this);
        final String expiry = CardUtils.formatExpiry(newText);
        setText(expiry);
        setSelection(expiry.length());
        addTextChangedListener(this);

        // At five characters the date is complete, and any typed overflow is handed on.
        if (expiry.length() == 5) {
            String extraText = null;
            if (newText.startsWith(expiry)) {
                extraText = newText.replace(expiry, "");
            }
            CardFieldHelper.onExpiryComplete(extraText);
        }
        else if (expiry.length() < newText.length()) {
            CardFieldHelper.moveFocus(this);
        }
    }


}
