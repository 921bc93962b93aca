/*
 * Shows a list-choice dialog, building one from the title, items and listener only when null is
 * passed. A dialog that is passed in is shown as it is, and the other arguments are then ignored.
 * A built dialog is not returned, so each call with null builds a new one.
 */
package cn.com.elrotor.bbs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * 界面工具
 */
public class UiUtil {

	/**
	 * 显示选项列表对话框；传入的对话框为空时新建一个
	 */
	public static void buildListDialog(Activity activity, Dialog dialog, String title,
			CharSequence[] items, DialogInterface.OnClickListener listener) {
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setItems(items, listener);
			dialog = builder.create();
		}
		dialog.show();
	}
}
