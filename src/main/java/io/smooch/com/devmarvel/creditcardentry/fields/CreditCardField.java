/*
 * Credit card number input that reformats the number as the user types and marks the field valid
 * or invalid. afterTextChanged runs formatInput once four or more characters are present, then
 * validate. formatInput detects the card type and reports type changes, focus moves and overflow
 * text through CardFieldHelper. The cardType field remembers the last detected type, so a type
 * update is sent only when the type changes.
 */
package io.smooch.com.devmarvel.creditcardentry.fields;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;

import io.smooch.com.devmarvel.creditcardentry.internal.CardUtils;
import io.smooch.com.devmarvel.creditcardentry.library.CardType;

/**
 * Custom view to input a credit card number
 */
public class CreditCardField extends CardInputField {

    /**
     * Null until a type is detected, and reset to null when the text drops below four characters.
     */
    private CardType cardType;



    public CreditCardField(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    @Override
    public void validate(String number) {
        // A number longer than the maximum for its type loses only its last character before it is
        // checked.
        if (getType() != null && number.length() > CardUtils.getMaxLength(getType())) {
            number = number.substring(0, number.length() - 1);
        }

        boolean valid = CardUtils.isValid(number);
        if (valid) {
            setValid(true);
        }
        else {
            setValid(false);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        String number = s.toString();
        if (number.length() >= 4) {
            formatInput(number);
        }
        else if (cardType != null){
            cardType = null;
            CardFieldHelper.updateCardType(CardType.INVALID);
        }
        validate(number);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
    }

    @Override
    void init() {
        super.init();
        this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    /**
     * Helper method to add spaces to the number string
     * Also moves the cursor and focus
     */
    public void formatInput(@NonNull String newText) {
        //Check type
        CardType newCardType = CardUtils.detectType(newText);
        // For an unrecognised prefix, focus moves and both cardType and the text stay unchanged.
        if (newCardType.equals(CardType.INVALID)) {
            CardFieldHelper.moveFocus(this);
            return;
        }
        else if (cardType != newCardType) {
            CardFieldHelper.updateCardType(newCardType);
        }
        cardType = newCardType;
        String numbers = CardUtils.formatNumber(newText, cardType);

        if (!newText.equalsIgnoreCase(numbers)) {
            // The listener is detached so that setText does not re-enter afterTextChanged.
            removeTextChangedListener(this);
            setText(numbers);
            setSelection(numbers.length());
            addTextChangedListener(this);
        }

        if (numbers.length() >= CardUtils.getMaxLength(cardType)) {

            String extraText = null;
            // Characters typed past the formatted number are passed on only when newText starts
            // with it; otherwise extraText stays null.
            if (newText.startsWith(numbers)) {
                extraText = newText.replace(numbers, "");
            }
            if (CardUtils.isValid(numbers)) {
                CardFieldHelper.appendText(extraText);

            }
            else {
                CardFieldHelper.moveFocus(this);
            }
        }
    }




    public CardType getType() {
        return cardType;
    }

}
