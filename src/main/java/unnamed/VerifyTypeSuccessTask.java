/*
 * Applies the verification-type answer to the controller on the UI thread. When hRet is "0" and
 * status is "00000", it stores the returned verify type and starts the order. Any other answer
 * reports the status as the error code with MENO appended, and a null response reports 9999.
 */
package unnamed;

import android.text.TextUtils;

import com.unicom.wounipaysms.bean.GetMessageRsp;

class VerifyTypeSuccessTask implements Runnable {
    final VerifyTypeCallback owner;
    final GetMessageRsp msgRsp;

    VerifyTypeSuccessTask(VerifyTypeCallback callback,
                                 GetMessageRsp getMessageRsp) {
        owner = callback;
        msgRsp = getMessageRsp;
    }

    @Override
    public void run() {
        if (msgRsp != null) {
            if ("0".equals(msgRsp.getHRet())) {
                if ("00000".equals(msgRsp.getstatus())) {
                    owner.owner.verifyType = msgRsp
                            .getVerifyType();
                    // A blank returned type falls back to "2", the same value used when no query
                    // is made.
                    if (TextUtils.isEmpty(owner.owner.verifyType)) {
                        owner.owner.verifyType = "2";
                    }
                    owner.owner.startOrder();
                } else {
                    String errmsg = "验证方式查询失败 " + msgRsp.getMENO();
                    String errno = msgRsp.getstatus();
                    owner.owner.delegate.requestFailed(errno, errmsg);
                }
            } else {
                // Even when hRet is not "0", the error code passed on is the status field rather
                // than hRet.
                String errmsg = "验证方式查询失败 " + msgRsp.getMENO();
                String errno = msgRsp.getstatus();
                owner.owner.delegate.requestFailed(errno, errmsg);
            }
        } else {
            owner.owner.delegate.requestFailed("9999", "验证方式查询失败");
        }
    }
}
