package unnamed;

import android.view.View;
import android.widget.EditText;

import com.unicom.wounipaysms.dialog.SecondConfirmSMSDialog;

/**
 * Buttons of SecondConfirmSMSDialog: type 1 (confirm) hands the typed verify code to the dialog's
 * listener, type 0 (cancel) cancels; either closes the dialog.
 */
public class DialogButtonClickListener implements View.OnClickListener {
	private final SecondConfirmSMSDialog dialog;
	private final int type;
	private final EditText verifyCodeEt;

	public DialogButtonClickListener(SecondConfirmSMSDialog dialog, int type,
			EditText verifyCodeEt) {
		this.dialog = dialog;
		this.type = type;
		this.verifyCodeEt = verifyCodeEt;
	}

	@Override
	public void onClick(View v) {
		if (dialog.secondConfirmListener != null) {
			if (type == 1) {
				dialog.secondConfirmListener.confirm(verifyCodeEt.getText().toString());
			} else {
				dialog.secondConfirmListener.cancel();
			}
		}
		dialog.dismiss();
	}
}
