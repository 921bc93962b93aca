package unnamed;

import android.view.View;

import com.unicom.wounipaysms.dialog.NoticeDialog;

/**
 * Button of a NoticeDialog: closes the dialog and tells its listener which button it was.
 */
public class DialogClickListener implements View.OnClickListener {
	private final NoticeDialog dialog;
	private final int which;

	public DialogClickListener(NoticeDialog dialog, int which) {
		this.dialog = dialog;
		this.which = which;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (dialog.listener != null) {
			dialog.listener.onClick(which);
		}
	}
}
