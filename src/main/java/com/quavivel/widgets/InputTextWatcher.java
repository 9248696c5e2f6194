package com.quavivel.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewParent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Clears the error shown on a field's TextInputLayout as soon as the user types in the field.
 */
public class InputTextWatcher implements TextWatcher {

    private final EditText mEditText;

    public InputTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The field sits inside the layout's own frame, so the layout is found further up.
        ViewParent parent = mEditText.getParent();
        while (parent != null && !(parent instanceof TextInputLayout)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((TextInputLayout) parent).setError(null);
        }
    }
}
