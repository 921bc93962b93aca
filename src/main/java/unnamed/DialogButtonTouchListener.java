package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.unicom.wounipaysms.dialog.SecondConfirmSMSDialog;

/**
 * Pressed and normal images of a SecondConfirmSMSDialog button (type 0 cancel, 1 confirm). The
 * touch is not consumed, so the click still happens.
 */
public class DialogButtonTouchListener implements View.OnTouchListener {
	private final SecondConfirmSMSDialog dialog;
	private final int type;

	public DialogButtonTouchListener(SecondConfirmSMSDialog dialog, int type) {
		this.dialog = dialog;
		this.type = type;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dialog.setBackgroudDrawable(v, type, true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dialog.setBackgroudDrawable(v, type, false);
			break;
		}
		return false;
	}
}
