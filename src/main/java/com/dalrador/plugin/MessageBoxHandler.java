/*
 * Shows dialogs for script calls: a caller posts a Message whose what picks the dialog and whose
 * obj carries the matching message object. handleMessage drops the message if the activity is
 * gone, finishing or destroyed, then dispatches to one of three show methods. The plain dialog and
 * the input box answer by posting a Runnable through PluginHelper.runOnGLThread that calls the Lua
 * function numbered nHandler with a string and then removes it. InputBoxMessage also configures
 * the text field and keeps the dialog so the keyboard's action key can close it.
 */
package com.dalrador.plugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxEditBoxDialog;
import org.cocos2dx.lib.PluginHelper;

public class MessageBoxHandler extends Handler {

	/**
	 * Message.what values for handleMessage, 1, 2 and 3; each expects msg.obj to be a
	 * DialogMessage, EditBoxMessage or InputBoxMessage, in that order.
	 */
	public static final int HANDLER_SHOW_DIALOG = 1;

	public static final int HANDLER_SHOW_EDITBOX_DIALOG = HANDLER_SHOW_DIALOG+1;

	public static final int HANDLER_SHOW_INPUTBOX_DIALOG = HANDLER_SHOW_EDITBOX_DIALOG+1;

	/**
	 * Held weakly so queued messages do not keep the activity alive; handleMessage checks get()
	 * for null before any dialog is built.
	 */
	private WeakReference<Activity> mActivity;

	public MessageBoxHandler(Activity activity) {
		mActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * Before API 17 there is no isDestroyed, so this reports false and only the null and
	 * isFinishing checks in handleMessage guard older devices.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	static boolean isDestroyed(final Activity activity) {
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return activity.isDestroyed();
		}
		return false;
	}

	@Override
	public void handleMessage(Message msg) {
		// This strong local reference keeps the activity reachable until the show method returns,
		// so that method's own mActivity.get() yields the same object.
		final Activity theActivity = mActivity.get();
		if (theActivity == null || theActivity.isFinishing() || isDestroyed(theActivity)) {
			return;
		}
		switch (msg.what) {
			case HANDLER_SHOW_DIALOG: {
				showDialog(msg);
				break;
			}

			case HANDLER_SHOW_EDITBOX_DIALOG: {
				showEditBoxDialog(msg);
				break;
			}

			case HANDLER_SHOW_INPUTBOX_DIALOG: {
				showInputBoxDialog(msg);
				break;
			}

			default:
				break;
		}
	}
	
	/**
	 * Arguments for HANDLER_SHOW_DIALOG: mbType picks the button layout in showDialog, and
	 * nHandler is the Lua function number that receives "1" or "0".
	 */
	public static class DialogMessage {
		public DialogMessage(final String titile, final String message, final int mbType, final int nHandler) {
			this.titile = titile;
			this.message = message;
			this.mbType = mbType;
			this.nHandler = nHandler;
		}

		public String titile;
		public String message;
		public int mbType;
		public int nHandler;

	}

	/**
	 * Arguments for HANDLER_SHOW_EDITBOX_DIALOG, passed field by field to Cocos2dxEditBoxDialog.
	 */
	public static class EditBoxMessage {
		public EditBoxMessage(final String pTitle, final String pContent, 
				final int inputMode, final int inputFlag, final int returnType, final int maxLength, final int nHandler) {
			this.content = pContent;
			this.title = pTitle;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
			this.nHandler  = nHandler;
		}

		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;
		public int nHandler;

	}

	/**
	 * Arguments for HANDLER_SHOW_INPUTBOX_DIALOG; it also configures the EditText in setEditBox
	 * and keeps the dialog so the editor action can dismiss it.
	 */
	public static class InputBoxMessage {
		public InputBoxMessage(String pTitle, String pContent, int inputMode, int inputFlag, int returnType, int maxLength, int nHandler) {
			content = pContent;
			title = pTitle;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
			this.nHandler = nHandler;
		}

		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;
		public int nHandler;

		/**
		 * Set by showInputBoxDialog after create and before show, so the editor action has a
		 * dialog to close; null before that and again after that action dismisses it.
		 */
		public AlertDialog dialog;
		public void setAlertDialog(AlertDialog dlg) {
			dialog = dlg;
		}

		public void setEditBox(EditText edit) {
			// Both start at 0, so an inputMode outside 0 to 6 or an inputFlag outside 0 to 4 adds
			// no bits.
			int nInputFlagConstraints = 0;
			int nInputModeContraints = 0;

			edit.setText(this.content);
			
			//首先设置输入内容限制
			switch(this.inputMode) {
				case 0: // any text
					nInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
					break;
				case 1: // e-mail address
					nInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
					break;
				case 2: // integer
					nInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
					break;
				case 3: // phone number
					nInputModeContraints = InputType.TYPE_CLASS_PHONE;
					break;
				case 4: // URL
					nInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
					break;
				case 5: // real number
					nInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
					break;
				case 6: // single line
					nInputModeContraints = InputType.TYPE_CLASS_TEXT;
					break;

			}

			//接着添加Flag新
			switch(this.inputFlag) {
				case 0: // password, in the number class for number modes; it replaces the mode's variation
					nInputFlagConstraints = (nInputModeContraints & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
						? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
					// Example: mode 2 gives TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_SIGNED, which has
					// no variation bits, so the result adds TYPE_NUMBER_VARIATION_PASSWORD; mode 1
					// loses its e-mail variation and ends as TYPE_CLASS_TEXT with
					// TYPE_TEXT_VARIATION_PASSWORD.
					nInputModeContraints &= ~InputType.TYPE_MASK_VARIATION;
					break;
				case 1: // sensitive
					nInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
					break;
				case 2: // capitalize words
					nInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
					break;
				case 3: // capitalize sentences
					nInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
					break;
				case 4: // capitalize all characters
					nInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
					break;
			}

			// The mode supplies the class and the flag adds a variation or text flag; for example,
			// mode 0 with flag 2 gives a multi-line text field that capitalises each word.
			edit.setInputType(nInputModeContraints | nInputFlagConstraints);


			int oldImeOptions = edit.getImeOptions();
			int newImeOptions = 0;

			// IME_FLAG_NO_FULLSCREEN is added only from API 11; both branches keep the view's
			// existing options and keep editing in the field rather than in the keyboard's extract
			// view.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				newImeOptions = oldImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN;
			} else {
				newImeOptions = oldImeOptions | EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
			}
			edit.setImeOptions(newImeOptions);

			//添加其他Ime选选项
			// The return type's action replaces the DONE action set above; or-ing two actions
			// gives a third one.
			oldImeOptions = edit.getImeOptions() & ~EditorInfo.IME_MASK_ACTION;
			// Example: returnType 2 clears the DONE action set above and leaves IME_ACTION_SEND;
			// values outside 0 to 4 fall to default and get IME_ACTION_NONE, as 0 does.
			switch (returnType) {
			case 0: // default
				newImeOptions = oldImeOptions | EditorInfo.IME_ACTION_NONE;
				edit.setImeOptions(newImeOptions);
				break;
			case 1: // done
				newImeOptions = oldImeOptions | EditorInfo.IME_ACTION_DONE;
				edit.setImeOptions(newImeOptions);
				break;
			case 2: // send
				newImeOptions = oldImeOptions | EditorInfo.IME_ACTION_SEND;
				edit.setImeOptions(newImeOptions);
				break;
			case 3: // search
				newImeOptions = oldImeOptions | EditorInfo.IME_ACTION_SEARCH;
				edit.setImeOptions(newImeOptions);
				break;
			case 4: // go
				newImeOptions = oldImeOptions | EditorInfo.IME_ACTION_GO;
				edit.setImeOptions(newImeOptions);
				break;

			default:
				newImeOptions = oldImeOptions | EditorInfo.IME_ACTION_NONE;
				edit.setImeOptions(newImeOptions);
				break;
			}

			// The LengthFilter is appended after the view's existing filters rather than replacing
			// them; with one existing filter, the new array has length 2 and the limit sits at
			// index 1. A maxLength of 0 or below leaves the length unlimited.
			if ( this.maxLength > 0) {
				InputFilter[] filters = edit.getFilters();
				InputFilter[] newfilters = new InputFilter[filters.length + 1];

				for(int i=0;i<filters.length;++i)
					newfilters[i] = filters[i];

				newfilters[filters.length] = new InputFilter.LengthFilter(this.maxLength);
				edit.setFilters(newfilters);
			}

			// Fires for any editor action, since actionId is not checked. The text is read now on
			// the UI thread, while the Lua call and the removal run later on the GL thread;
			// returning false keeps the default handling of the action.
			edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
					final String ss = edit.getText().toString();
					
					PluginHelper.runOnGLThread(new Runnable() {
						public void run() {
							PluginHelper.callLuaFunctionWithString(nHandler, ss);
							PluginHelper.removeLuaFunction(nHandler);
							nHandler = 0;
						}
					});
					

					if ( dialog != null)  {
						dialog.dismiss();
						dialog = null;
					}
					return false;
				}
				
			});
		}
	}

	/**
	 * Builds a dialog around an EmojiconEditText configured by setEditBox. The OK listener sends
	 * the typed text and the cancel listener sends an empty string; either way the Lua function is
	 * removed afterwards on the GL thread.
	 */
	private void showInputBoxDialog(Message msg) {
		final Activity theActivity = mActivity.get();
		final InputBoxMessage inputBoxMessage = ( InputBoxMessage ) msg.obj;
		final EmojiconEditText edit = new EmojiconEditText(theActivity);
		
		
		inputBoxMessage.setEditBox(edit);
		
		final int handler = inputBoxMessage.nHandler;
		
		DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				final String s = edit.getText().toString();
				PluginHelper.runOnGLThread(new Runnable() {
					public void run() {
						PluginHelper.callLuaFunctionWithString(handler, s);
						PluginHelper.removeLuaFunction(handler);
					}
				});
			}
		};

		DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				PluginHelper.runOnGLThread(new Runnable() {
					public void run() {
						PluginHelper.callLuaFunctionWithString(handler, "");
						PluginHelper.removeLuaFunction(handler);
					}
				});
			}
		};
		
		
		final AlertDialog dlg = new AlertDialog.Builder(theActivity)
			.setTitle(inputBoxMessage.title)
			.setView(edit)
			.setPositiveButton("取消", onCancel)
			.setNegativeButton("确认", onOk).create();
		inputBoxMessage.setAlertDialog(dlg);
		
		
		// Back and outside taps cannot close it, so the user leaves only through a button or the
		// keyboard action, and each of these calls the Lua function.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);

		// Keeps the keyboard open while the dialog shows; the dismiss listener switches the window
		// to hidden so the keyboard closes with it.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		dlg.show();
	}

	/**
	 * Builds buttons by mbType: 0 gets only the OK listener, and 1 and 2 get both listeners on
	 * opposite button slots. OK sends "1" and cancel sends "0" before the Lua function is removed
	 * on the GL thread; any other mbType shows nothing.
	 */
	private void showDialog(Message msg) {
		final Activity theActivity = mActivity.get();
		DialogMessage dialogMessage = (DialogMessage) msg.obj;
		
		final int handler = dialogMessage.nHandler;
		
		DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				PluginHelper.runOnGLThread(new Runnable() {
					public void run() {
						PluginHelper.callLuaFunctionWithString(handler, "1");
						PluginHelper.removeLuaFunction(handler);
					}
				});
			}
		};

		DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				PluginHelper.runOnGLThread(new Runnable() {
					public void run() {
						PluginHelper.callLuaFunctionWithString(handler, "0");
						PluginHelper.removeLuaFunction(handler);
					}
				});
			}
		};

		if (dialogMessage.mbType == 0) {		// MB_OK
			final AlertDialog dlg = new AlertDialog.Builder(theActivity).setTitle(dialogMessage.titile)
					.setMessage(dialogMessage.message).setNegativeButton("确认", onOk).create();
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelable(false);
			dlg.show();
		}

		if (dialogMessage.mbType == 1) {		// MB_OKCANCEL
			final AlertDialog dlg = new AlertDialog.Builder(theActivity).setTitle(dialogMessage.titile)
					.setMessage(dialogMessage.message).setPositiveButton("取消", onCancel)
					.setNegativeButton("确认", onOk).create();
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelable(false);
			dlg.show();
		}

		if (dialogMessage.mbType == 2) {		// MB_OKCANCEL
			final AlertDialog dlg = new AlertDialog.Builder(theActivity).setTitle(dialogMessage.titile)
					.setMessage(dialogMessage.message).setPositiveButton("确认", onOk)
					.setNegativeButton("取消", onCancel).create();
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelable(false);
			dlg.show();
		}
	}

	private void showEditBoxDialog(Message msg) {
		EditBoxMessage editBoxMsg = (EditBoxMessage) msg.obj;
		Cocos2dxEditBoxDialog dialog = new Cocos2dxEditBoxDialog(mActivity.get(), editBoxMsg.title, editBoxMsg.content,
													editBoxMsg.inputMode, editBoxMsg.inputFlag, editBoxMsg.returnType,
													editBoxMsg.maxLength);
		dialog.show();
	}
}
