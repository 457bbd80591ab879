/*
 * Each public method maps a server method name and at most one query parameter onto call. call
 * builds the URL, reads the whole body as UTF-8 and returns it, or returns null on a non-200
 * status or any exception. callInt parses the trimmed body, so the count methods return 0 both for
 * a real zero and for a failed call. The base URL is read from the system property on every call,
 * so setting it before an activity starts redirects every request.
 */
package com.example.rockstone;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 招聘服务器的客户端：GET <base><method>?<param>=<value>，应答为 UTF-8 文本。
 * The base comes from the system property rockstone.service. A failed call gives null (int methods: 0),
 * which the callers already handle.
 */
public class MyWebServiceHelper {

	private String call(String method, String param, String value) {
		try {
			// The method name is appended directly, so the base must end with a slash: a base
			// ending in "/" plus "getCuseridByMobile" gives ".../getCuseridByMobile".
			String url = System.getProperty("rockstone.service", "http://localhost:8089/") + method;
			if (param != null) {
				// Only the value is URL-encoded, e.g. "138 0000" becomes "138+0000"; a null value
				// makes encode throw, and the catch below turns that into null.
				url += "?" + param + "=" + URLEncoder.encode(value, "UTF-8");
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status other than 200 yields null before the body is read.
				if (conn.getResponseCode() != 200) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream; the > 0 test also stops on a zero-byte
				// read.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				// Runs on both the early null return and the normal return.
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private int callInt(String method, String param, String value) {
		try {
			// A null body makes trim throw and non-numeric text makes parseInt throw; both end as
			// 0. For example, a body of " 3\n" gives 3.
			return Integer.parseInt(call(method, param, value).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public String getRecommendCompany() {
		// A null param sends the request with no query string.
		return call("getRecommendCompany", null, null);
	}

	public String getActivityimg(String type) {
		return call("getActivityimg", "type", type);
	}

	public String getCuserinfoById(String cuserid) {
		return call("getCuserinfoById", "cuserid", cuserid);
	}

	public String cuserInfoPercentage(String cuserid) {
		return call("cuserInfoPercentage", "cuserid", cuserid);
	}

	public String countRecommend(String phonenum) {
		return call("countRecommend", "phonenum", phonenum);
	}

	public String downLoadHeadImg(String name) {
		return call("downLoadHeadImg", "name", name);
	}

	public String getResumestateByCuserid(String cuserid) {
		return call("getResumestateByCuserid", "cuserid", cuserid);
	}

	public int countBrowsejobByUserId(String cuserid) {
		return callInt("countBrowsejobByUserId", "cuserid", cuserid);
	}

	public String getSubcribeCondtion(String cuserid) {
		return call("getSubcribeCondtion", "cuserid", cuserid);
	}

	public int getSubcribeAllCount(String cuserid) {
		return callInt("getSubcribeAllCount", "cuserid", cuserid);
	}

	public String deleteSubcribeCondtion(String id) {
		return call("deleteSubcribeCondtion", "id", id);
	}

	public String getCuseridByMobile(String mobile) {
		return call("getCuseridByMobile", "mobile", mobile);
	}
}
