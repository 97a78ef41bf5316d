/*
 * TextWatcher that deletes every whitespace character from the field's text after each edit,
 * including pasted text.
 */
package com.mg.usercentersdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 去掉输入或粘贴到输入框中的空白字符
 */
public class CharsWatcher implements TextWatcher {
    private final EditText editText;
    // 删除字符会再次触发 afterTextChanged，删除期间不重入
    private boolean stripping;

    public CharsWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (stripping) {
            return;
        }
        stripping = true;
        // Walks from the end, so deleting index i never shifts characters still to be checked; for
        // example, "a b" loses index 1 and becomes "ab".
        for (int i = s.length() - 1; i >= 0; i--) {
            if (Character.isWhitespace(s.charAt(i))) {
                s.delete(i, i + 1);
            }
        }
        stripping = false;
    }
}
