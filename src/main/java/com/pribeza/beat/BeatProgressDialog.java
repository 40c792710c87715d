package com.pribeza.beat;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The game's progress dialog: the beat_progress_bar layout (a spinner and a message) in the
 * BeatDialog style.
 */
public class BeatProgressDialog extends Dialog
{
	public BeatProgressDialog(Context context)
	{
		super(context, R.style.BeatDialog);
	}

	public static BeatProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable)
	{
		BeatProgressDialog dialog = new BeatProgressDialog(context);
		dialog.setTitle(title);
		// Cancelable decides whether back or an outside tap can dismiss the dialog.
		dialog.setCancelable(cancelable);
		// The layout must be set before findViewById, which searches only the content view.
		dialog.setContentView(R.layout.beat_progress_bar);
		((TextView)dialog.findViewById(R.id.dlg_text)).setText(message);
		dialog.show();
		return dialog;
	}
}
