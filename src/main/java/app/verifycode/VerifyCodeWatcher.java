/*
 * Mirrors the text of one input into six separate TextViews, one character per box, for
 * verification-code entry. The constructor finds the six boxes inside the given view group.
 * afterTextChanged then redraws all six on every edit.
 */
package app.verifycode;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.brivanix.zapyago.R;

public class VerifyCodeWatcher implements TextWatcher {

    public TextView code1;
    public TextView code2;
    public TextView code3;
    public TextView code4;
    public TextView code5;
    public TextView code6;

    public VerifyCodeWatcher(View verifyCodeGroup) {
        code1 = (TextView) verifyCodeGroup.findViewById(R.id.tv_code1);
        code2 = (TextView) verifyCodeGroup.findViewById(R.id.tv_code2);
        code3 = (TextView) verifyCodeGroup.findViewById(R.id.tv_code3);
        code4 = (TextView) verifyCodeGroup.findViewById(R.id.tv_code4);
        code5 = (TextView) verifyCodeGroup.findViewById(R.id.tv_code5);
        code6 = (TextView) verifyCodeGroup.findViewById(R.id.tv_code6);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // All boxes are cleared first, so positions past the new length end up empty after a
        // deletion.
        code1.setText("");
        code2.setText("");
        code3.setText("");
        code4.setText("");
        code5.setText("");
        code6.setText("");

        // 逐位填充，有意贯穿到较低位
        switch (s.length()) {
        case 6:
            code6.setText(s.subSequence(5, 6));
        case 5:
            code5.setText(s.subSequence(4, 5));
        case 4:
            code4.setText(s.subSequence(3, 4));
        case 3:
            code3.setText(s.subSequence(2, 3));
        case 2:
            code2.setText(s.subSequence(1, 2));
        case 1:
            code1.setText(s.subSequence(0, 1));
        default:
        }
    }
}
