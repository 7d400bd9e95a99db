/*
 * Runs one HTTP request on its own thread. A null paramXml sends a GET; otherwise the XML is sent
 * as a UTF-8 POST body. The reply body, or null on an exception or a status outside 2xx, goes to
 * the handler as msg.obj with the given what. Each instance is started once.
 */
package cn.jalmetia.eight.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Message;

public class HttpTask extends Thread {

	/**
	 * Used in milliseconds for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	private String url;
	private String paramXml;
	private Handler handler;
	private int what;

	public HttpTask(String url, String paramXml, Handler handler) {
		this(url, paramXml, handler, 0);
	}

	public HttpTask(String url, String paramXml, Handler handler, int what) {
		this.url = url;
		this.paramXml = paramXml;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		String body = request();
		if (handler != null) {
			// The body travels as obj and arrives on the thread of the handler's looper.
			Message msg = handler.obtainMessage(what, body);
			handler.sendMessage(msg);
		}
	}

	// 失败时返回null
	private String request() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (paramXml != null) {
				byte[] data = paramXml.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
				// The length is counted in encoded bytes, which is more than the character count
				// when the text has multi-byte characters.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			// A status such as 404 or 500 gives null, just like an exception, so callers cannot
			// tell the two apart.
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			// The reply is always decoded as UTF-8, whatever charset the server declares.
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early return of null.
				conn.disconnect();
			}
		}
	}
}
