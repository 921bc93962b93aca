/*
 * Carries the fields of a message response as six public strings that start as empty strings
 * instead of null. Each field has a getter and a setter, and toString prints all six for logging.
 */
package com.unicom.wounipaysms.bean;

public class GetMessageRsp {

    /*状态码*/
    public String HRet = "";

    public String status = "";

    public String MENO = "";

    public String cpId = "";

    public String phonenum = "";

    public String verifyType = "";

    /**
     * The fields are public, so callers can read and write them directly as well as through these
     * accessors.
     */
    public String getHRet() {
        return HRet;
    }


    public String getMENO() {
        return MENO;
    }

    public String getPhonenum() {
        return phonenum;
    }


    public String getVerifyType() {
        return verifyType;
    }


    /**
     * getcpId and getstatus are cased differently from setCpId and setStatus, so code that pairs
     * getters with setters by name will not match these two.
     */
    public String getcpId() {
        return cpId;
    }

    public String getstatus() {
        return status;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public void setHRet(String HRet) {
        this.HRet = HRet;
    }

    public void setMENO(String MENO) {
        this.MENO = MENO;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    @Override
    public String toString() {
        return "GetMessageRsp [HRet=" + HRet + ", status=" + status
                + ", MENO=" + MENO + ", cpId=" + cpId + ", , phonenum="
                + phonenum + ", verifyType = " + verifyType 
                + "]";
    }
}
