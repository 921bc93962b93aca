/*
 * Checked exception for general forum errors, with a default message.
 */
package cn.com.elrotor.bbs.utils;

/** 论坛一般错误 **/
public class VocException extends Exception {
	public VocException() {
		super("发生错误");
	}

	public VocException(String msg) {
		super(msg);
	}
}
