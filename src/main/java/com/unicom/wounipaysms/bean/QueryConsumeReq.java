/*
 * Carries the fields of a consumption query request through plain accessors. The only logic is in
 * setfullCpId, which uses ckeckPamas to force any partner id that is not exactly six characters
 * long to eight characters.
 */
package com.unicom.wounipaysms.bean;

import android.text.TextUtils;

public class QueryConsumeReq {

    // 客户电话号码
    private String phonenum;
    // 服务ID
    private String serviceid;
    // 合作商标识
    private String fullcpid;
    // 信息秘钥
    private String key;

    /**
     * Null becomes "0". Shorter input is left-padded with '0' up to length, and longer input is
     * cut to its first length characters. For length 8, "123" gives "00000123" and "1234567890"
     * gives "12345678".
     */
    public String ckeckPamas(String params, int length) {
        String result = "0";

        if (null != params) {
            result = params;
        }

        while (result.length() < length) {
            result = "0" + result;
        }

        // 截取指定长度的字符串
        if (result.length() > length) {
            result = result.substring(0, length);
        }
        return result;
    }


    public String getKey() {
        return key;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public String getServiceId() {
        return serviceid;
    }

    public String getfullCpId() {
        return fullcpid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setServiceId(String serviceid) {
        this.serviceid = serviceid;
    }

    public void setfullCpId(String fullcpid) {
        // A six-character id is stored unchanged. Any other id, including null or "", is padded or
        // cut to eight characters, so null is stored as "00000000".
        if (TextUtils.isEmpty(fullcpid) || fullcpid.length() != 6) {
            this.fullcpid = ckeckPamas(fullcpid, 8);
        } else {
            this.fullcpid = fullcpid;
        }
    }

}
