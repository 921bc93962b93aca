/*
 * Builds an HMAC-signed verification-type query for a phone number and posts it in the background.
 * send calls buildRequestParams and passes the result to AsyncHttpClient.postAsync with
 * AppConfig.backupServiceUrl2 and method "GET". The callback given to the constructor receives the
 * outcome.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.unicom.wounipaysms.bean.QueryConsumeReq;
import com.unicom.wounipaysms.duandai.WoUniPay;

/**
 * A Requester for sending request to query.
 */
public class ConsumeQueryRequester {
    private static String TAG = "QueryConsume";
    private QueryConsumeReq request;
    private ResponseCallback callback;

    public ConsumeQueryRequester(QueryConsumeReq request, ResponseCallback callback, Context context) {
        this.request = request;
        this.callback = callback;
    }

    public void send() {
        AsyncHttpClient client = new AsyncHttpClient(new HttpConnection());
        OrderedStore params = buildRequestParams();
        client.postAsync(AppConfig.backupServiceUrl2, "GET",
                params, callback);
    }

    public OrderedStore buildRequestParams() {
        StringBuffer sign = new StringBuffer();
        sign.append("cpid=").append(request.getfullCpId());
        sign.append("&phonenum=").append(request.getPhonenum());
        // The key goes into the signed string but is never put into the parameters, so the server
        // receives only cpid, phonenum and the resulting hmac.
        sign.append("&key=").append(request.getKey());
        if (WoUniPay.isDebug)
            Log.d(TAG, "Hmac加密前：cpid=" + request.getfullCpId() + "&phonenum="
                    + request.getPhonenum());
        String hmac = HmacSigner.sign(sign.toString());
        if (WoUniPay.isDebug) {
            Log.d(TAG, "Hmac加密后：" + hmac);
        }
        OrderedStore params = new OrderedStore();
        // The service id is fixed here and does not come from the request's own service id.
        params.put("serviceid", "QueryVerifyType");
        params.put("cpid", request.getfullCpId());
        params.put("phonenum", request.getPhonenum());
        params.put("hmac", hmac);
        if (WoUniPay.isDebug)
            Log.e("QueryConsume", "cpid=" + request.getfullCpId() + "&phonenum="
                    + request.getPhonenum());
        return params;
    }
}
