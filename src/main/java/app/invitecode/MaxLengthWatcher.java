/*
 * Limits an EditText by weighted length: characters from 1 to 126 count as half, all others count
 * as one, and the total is rounded. When an edit exceeds maxLength, afterTextChanged deletes
 * characters just before the cursor, or from the end when the cursor is at the start, until the
 * text fits. The watcher detaches itself while editing so its own deletions do not call it again.
 */
package app.invitecode;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaxLengthWatcher implements TextWatcher {
    public int maxLength;
    public EditText editText;

    public MaxLengthWatcher(int maxLength, EditText editText) {
        this.maxLength = maxLength;
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int selStartIndex = editText.getSelectionStart();
        int selEndIndex = editText.getSelectionEnd();
        // Each s.delete would otherwise call afterTextChanged again, re-entering this loop; the
        // listener is added back at the end.
        editText.removeTextChangedListener(this);
        //超出长度时删除光标前的字符
        while (getWeightedLength(s.toString()) > maxLength) {
            // With the cursor at position 0 there is nothing before it, so characters are trimmed
            // from the end instead; the cursor indexes stay unchanged.
            if (selStartIndex <= 0) {
                s.delete(s.length() - 1, s.length());
                continue;
            }
            // This removes the character before the cursor plus any selected range. Both indexes
            // then shift left by one.
            s.delete(selStartIndex - 1, selEndIndex);
            selStartIndex--;
            selEndIndex--;
        }
        editText.setSelection(selStartIndex);
        editText.addTextChangedListener(this);
    }

    /**
     * 获取字符串的加权长度
     *
     * @param str 输入的字符串
     * @return 字符串的加权长度
     */
    private long getWeightedLength(CharSequence str) {
        double len = 0.0;
        int len_str = str.length();
        for (int i = 0; i < len_str; i++) {
            //获取此刻的字
            char c = str.charAt(i);
            //判断是否为半角，0 < c < 127 视为半角
            if (c > 0 && c < 127) {
                //半角字符的权重为0.5
                len += 0.5;
            } else {
                //全角字符的权重是1
                len++;
            }
        }
        //进一法取整（意思是0.5*5=2.5->3 尽量控制输入字符的的输入数量）
        len = Math.round(len);

        return (long) len;
    }
}
