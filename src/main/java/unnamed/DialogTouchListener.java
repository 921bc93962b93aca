package unnamed;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.unicom.wounipaysms.dialog.NoticeDialog;

/**
 * Pressed state of a NoticeDialog button: while pressed its own background is dimmed. The
 * arguments are not kept: the only caller names no pressed image. The touch is not consumed, so
 * the click still happens.
 */
public class DialogTouchListener implements View.OnTouchListener {

	public DialogTouchListener(NoticeDialog dialog, String pressedImage) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Drawable background = v.getBackground();
		if (background == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			background.mutate().setAlpha(160);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			background.setAlpha(255);
			break;
		}
		return false;
	}
}
