package cn.com.elrotor.bbs.utils;

import cn.com.elrotor.bbs4android.BuildConfig;

/** 全局配置 **/
public class Preferences {
	/** 调试时为true，跟随构建配置 */
	public static final boolean DEBUG = BuildConfig.DEBUG;
	/** 客户端版本号：设置页显示，随安装统计上传 */
	public static final String VERSION = "1.0";
}
