package cn.com.elrotor.bbs.api;

/**
 * 调用方使用的论坛API名称，即 ApiV1
 */
public class VocApi extends ApiV1 {

}
