package unnamed;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.unicom.wounipaysms.dialog.NoticeDialog;

/**
 * Pressed state of a NoticeDialog button: while pressed it shows the dialog's nine-patch image of
 * that name, or with no name its own background dimmed. The touch is not consumed, so the click
 * still happens.
 */
public class DialogTouchListener implements View.OnTouchListener {
	private final NoticeDialog dialog;
	private final String pressedImage;
	private Drawable normal;

	public DialogTouchListener(NoticeDialog dialog, String pressedImage) {
		this.dialog = dialog;
		this.pressedImage = pressedImage;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			normal = v.getBackground();
			if (pressedImage != null) {
				v.setBackgroundDrawable(BitmapDrawables.toNinePatchDrawable(dialog
						.getBitmapByResourceName(pressedImage)));
			} else if (normal != null) {
				normal.mutate().setAlpha(160);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pressedImage != null) {
				v.setBackgroundDrawable(normal);
			} else if (normal != null) {
				normal.setAlpha(255);
			}
			break;
		}
		return false;
	}
}
