/*
 * Receives the result of the verification-type query and moves the follow-up work onto the UI
 * thread. On success it parses the stream into a GetMessageRsp and posts a VerifyTypeSuccessTask,
 * which also handles a null result. On error it posts a VerifyTypeFailureTask. Both paths dismiss
 * the progress dialog first and cast the controller's context to Activity, so that context must be
 * an Activity.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.unicom.wounipaysms.bean.GetMessageRsp;
import com.unicom.wounipaysms.duandai.WoUniPay;

import java.io.InputStream;

/**
 * Callback of verification type query.
 */
public class VerifyTypeCallback implements ResponseCallback {
    final OrderSmsController owner;

    public VerifyTypeCallback(OrderSmsController controller) {
        owner = controller;
    }

    @Override
    public void onSuccess(InputStream s) {
        WoUniPay.getInstance(owner.context).dismissProgressDialog();
        GetMessageRsp result = (GetMessageRsp) ResponseParser.parse(
                GetMessageRsp.class, s);
        if (WoUniPay.isDebug)
            Log.e("GetMessageRsp", "GetMessageRsp = " + result);
        ((Activity) owner.context).runOnUiThread(new VerifyTypeSuccessTask(this, result));
    }

    @Override
    public void onError(Exception e) {
        WoUniPay.getInstance(owner.context).dismissProgressDialog();
        ((Activity) owner.context).runOnUiThread(new VerifyTypeFailureTask(this));
    }

}
