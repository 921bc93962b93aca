package com.unicom.wounipaysms.dialog;

/**
 * Told when the notice is closed: which (0) is its confirm button.
 */
public interface NoticeDialogListener {
	public void onClick(int which);
}
