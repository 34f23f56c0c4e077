/*
 * Stand-in for the Cocos2d-x engine's edit box dialog: shows the title and an edit field holding
 * the content.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditBoxDialog extends Dialog {
	public Cocos2dxEditBoxDialog(Context context, String title, String content, int inputMode,
			int inputFlag, int returnType, int maxLength) {
		super(context);
		setTitle(title);
		// Ignores inputMode, inputFlag, returnType and maxLength, which the engine's dialog
		// applies to its field.
		EditText edit = new EditText(context);
		edit.setText(content);
		setContentView(edit);
	}
}
