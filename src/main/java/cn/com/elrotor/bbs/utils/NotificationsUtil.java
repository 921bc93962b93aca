/*
 * Shows short toasts and maps a failure to a message: VocException shows the server's text,
 * timeouts and other IO errors get network hints, and anything else gets a generic message.
 */
package cn.com.elrotor.bbs.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * 提示信息
 */
public class NotificationsUtil {

	public static void ToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 按失败原因提示：论坛错误显示服务器的信息，网络错误提示检查网络
	 */
	public static void ToastReasonForFailure(Context context, Exception e) {
		String message;
		if (e instanceof VocException) {
			message = e.getMessage();
		} else if (e instanceof SocketTimeoutException) {
			message = "网络连接超时，请稍后再试";
		} else if (e instanceof IOException) {
			message = "请确认您的网络是否通畅";
		} else {
			message = "发生错误";
		}
		ToastMessage(context, message);
	}
}
