package com.letv.lepaysdk.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 银行卡号输入格式：每输入groupSize个字符插入一个分隔符，如"6222 0200 1234 5678"。
 * 读取卡号时需去掉分隔符。
 */
public class SetBankNumStyleUtil {

	/**
	 * groupSize must be above 0, because the grouping divides by it.
	 */
	public static void bankCardNumAddSpace(final EditText editText, final char separator, final int groupSize) {
		editText.addTextChangedListener(new TextWatcher() {

			/** 正在重新排列文字，忽略由此引起的回调 */
			private boolean formatting;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// s.replace below fires this callback again; the flag turns that nested call into
				// a no-op.
				if (formatting) {
					return;
				}
				formatting = true;
				// 光标前的字符数（不含分隔符），排列后光标仍停在这些字符之后
				int cursor = editText.getSelectionEnd();
				int before = 0;
				for (int i = 0; i < cursor && i < s.length(); i++) {
					if (s.charAt(i) != separator) {
						before++;
					}
				}
				StringBuilder sb = new StringBuilder();
				int count = 0;
				for (int i = 0; i < s.length(); i++) {
					char c = s.charAt(i);
					if (c == separator) {
						continue;
					}
					// A separator goes before every groupSize-th character, never leading or
					// trailing: groupSize 4 turns "12345" into "1234 5".
					if (count > 0 && count % groupSize == 0) {
						sb.append(separator);
					}
					sb.append(c);
					count++;
				}
				if (!sb.toString().equals(s.toString())) {
					s.replace(0, s.length(), sb);
				}
				// groupSize 4 with 5 characters before the cursor gives 5 + 4/4 = 6, just after
				// "6222 0".
				int position = before > 0 ? before + (before - 1) / groupSize : 0;
				editText.setSelection(Math.min(position, s.length()));
				formatting = false;
			}
		});
	}
}
