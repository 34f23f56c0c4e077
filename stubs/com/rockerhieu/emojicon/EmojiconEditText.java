/*
 * Stand-in for the emoji edit field library, which no registry serves: a plain EditText.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
	public EmojiconEditText(Context context) {
		super(context);
	}
}
