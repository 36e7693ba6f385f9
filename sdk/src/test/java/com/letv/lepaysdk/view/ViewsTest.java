/*
 * Opens the password dialog through DialogUtils and types into its PasswordView through the input
 * connection a keyboard would use. It checks that completion fires on the sixth digit, and again
 * after a backspace and a new digit.
 */
package com.letv.lepaysdk.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.letv.lepaysdk.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pay SDK's views as the screens that use them open them.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/** The password dialog as the fast-pay password screens open it, typed into from the keyboard. */
	@Test
	public void passwordTakesANewDigitAfterABackspace() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> completed = new ArrayList<String>();
		Dialog dialog = DialogUtils.showPasswordDialogInput(screen,
				screen.getString(ResourceUtil.getStringResource(screen, "lepay_activity_dialog_title_setpassword")), null,
				new PasswordView.OnPasswordCompletedListener() {
					@Override
					public void onCompleted(String password) {
						completed.add(password);
					}
				});
		PasswordView password = (PasswordView) dialog.findViewById(ResourceUtil.getIdResource(screen, "lepay_passworeview"));
		// Text committed through this connection reaches the view as keyboard input would.
		InputConnection keyboard = password.onCreateInputConnection(new EditorInfo());
		for (String digit : new String[] { "1", "3", "5", "7", "9", "0" }) {
			keyboard.commitText(digit, 1);
		}
		// The sixth digit completed 135790. Backspace removes the 0, and typing 2 completes again,
		// so the listener sees both passwords in order.
		password.backspace();
		keyboard.commitText("2", 1);
		assertEquals(Arrays.asList("135790", "135792"), completed);
		assertEquals("135792", password.getText().toString());
	}
}
