/*
 * Marks a TextInputLayout with a fixed error message whenever its text becomes empty, and clears
 * the error once the field has content again.
 */
package net.synero.login;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public class LoginTextWatcher implements TextWatcher {

    private TextInputLayout layout;

    private String emptyMessage;

    public LoginTextWatcher(TextInputLayout layout, String emptyMessage) {
        this.layout = layout;
        this.emptyMessage = emptyMessage;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Reads the layout's own EditText rather than the editable argument, so the check always
        // concerns the field this watcher was built for.
        if (TextUtils.isEmpty(layout.getEditText().getText())) {
            layout.setErrorEnabled(true);
            layout.setError(emptyMessage);
        } else {
            layout.setErrorEnabled(false);
            layout.setError(null);
        }
    }
}
