/*
 * Sends form or multipart POST requests to the forum server and turns each reply into a
 * VocResponse. setAccessToken and setUA set state that every later request uses. A non-empty token
 * is appended as an accesstoken field by createHttpPost and httpUpload. A non-empty user agent is
 * set as a header inside runHttpRequest. Callers build a request with createHttpPost, or let
 * httpUpload build a multipart one, then runHttpRequest executes it, rejects bad replies with
 * VocException and returns the parsed reply.
 */
package cn.com.elrotor.bbs.api;

import cn.com.elrotor.bbs.types.VocResponse;
import cn.com.elrotor.bbs.utils.VocException;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 论坛接口的HTTP层：表单POST（已登录时带上 accesstoken 字段）、运行请求、把JSON应答变成 VocResponse
 */
public class HttpApi {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Empty until setAccessToken is called; while it is null or empty, no accesstoken field is
	 * added to requests.
	 */
	private String mAccessToken = "";
	private String mUa = "";

	public void setAccessToken(String accesstoken) {
		mAccessToken = accesstoken;
	}

	public void setUA(String ua) {
		mUa = ua;
	}

	public HttpPost createHttpPost(String url, NameValuePair... nameValuePairs) throws Exception {
		HttpPost httppost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (NameValuePair pair : nameValuePairs) {
			params.add(pair);
		}
		// The token goes after the caller's pairs in the form body; calls made with no token set
		// are sent without the field.
		if (mAccessToken != null && mAccessToken.length() > 0) {
			params.add(new BasicNameValuePair("accesstoken", mAccessToken));
		}
		httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return httppost;
	}

	/**
	 * 状态码大于0为成功，否则以服务器的消息抛出 VocException
	 */
	public VocResponse runHttpRequest(HttpPost httppost) throws VocException, Exception {
		if (mUa != null && mUa.length() > 0) {
			httppost.setHeader("User-Agent", mUa);
		}
		// Each call gets its own client, and its connection manager is shut down in finally
		// whether the call returns or throws.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httppost);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check, and a non-200 reply throws with only the
			// numeric HTTP status in the message.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status != 200) {
				throw new VocException("服务器错误:" + status);
			}
			VocResponse vocResponse = new VocResponse(body);
			// statecode defaults to 0 when absent, so a reply without it counts as a failure; an
			// empty message gives a VocException with no text.
			if (vocResponse.getStateCode() <= 0) {
				String message = vocResponse.getMessage();
				throw message.length() > 0 ? new VocException(message) : new VocException();
			}
			return vocResponse;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 以 multipart 上传文件（字段名 file），其它字段和令牌随同发送
	 */
	public VocResponse httpUpload(String url, String filePath, NameValuePair... nameValuePairs) throws VocException, Exception {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", UTF8);
		for (NameValuePair pair : nameValuePairs) {
			builder.addTextBody(pair.getName(), pair.getValue(), text);
		}
		if (mAccessToken != null && mAccessToken.length() > 0) {
			builder.addTextBody("accesstoken", mAccessToken, text);
		}
		File file = new File(filePath);
		// The part is always labelled image/jpeg and carries the file's own name, whatever the
		// file actually contains.
		builder.addBinaryBody("file", file, ContentType.create("image/jpeg"), file.getName());
		HttpEntity entity = builder.build();
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(entity);
		return runHttpRequest(httppost);
	}
}
