/*
 * Stand-in for the app's job server, which can't be had here. It answers MyWebServiceHelper's
 * GET <method>?<param>=<value> calls from data held in memory, loaded from a JSON file, and serves
 * GET img/<name> from the image files beside that file. Dates in the data are days before today.
 */
package com.example.rockstone.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor reads the JSON file once into data and starts an HttpServer whose single context
 * sends every request to answer. answer treats the path as a method name and everything after the
 * first '=' of the raw query as one decoded value. Paths under img/ read a file from the data
 * folder and all others go to call; a null result or a thrown exception gives 404 with no body.
 * call looks up the user whose id equals that value before switching, and builds each reply from
 * the lists that list reads, with missing arrays treated as empty. deleteSubcribeCondtion removes
 * the first matching subscription from data itself, so later calls see it gone.
 */
public class JobServer {
	/** The profile fields of getCuserinfoById that a user fills in; cuserInfoPercentage counts them. */
	private static final String[] PROFILE = { "cname", "csex", "cheight", "cweight", "hometown", "ceducation",
			"cexperience", "declaration", "jobstatus", "skillslabel", "jobintention", "userheadimg" };
	private final File dir;
	private final JSONObject data;
	private final HttpServer server;

	/** Starts serving the data file on 127.0.0.1 at the port (0 for any free one). */
	public JobServer(String dataFile, int port) throws Exception {
		File file = new File(dataFile).getAbsoluteFile();
		dir = file.getParentFile();
		data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring(1);
		String query = exchange.getRequestURI().getRawQuery();
		String value = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
		byte[] body = null;
		try {
			if (method.startsWith("img/")) {
				File image = file(method.substring(4));
				body = image.isFile() ? Files.readAllBytes(image.toPath()) : null;
			} else {
				String text = call(method, value);
				body = text == null ? null : text.getBytes("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private String call(String method, String value) throws Exception {
		JSONObject user = find("users", "id", value);
		switch (method) {
		case "getRecommendCompany": {
			int newcomCount = 0;
			JSONArray recommend = new JSONArray();
			for (JSONObject company : list(data, "companies")) {
				if (company.optInt("days") == 0) {
					newcomCount++;
				}
				if (company.optBoolean("recommend")) {
					recommend.put(new JSONObject().put("comid", company.optString("comid"))
							.put("comcode", company.optString("comcode"))
							.put("comdeclaration", company.optString("comdeclaration"))
							.put("brandimgpath", url(company.optString("brandimgpath"))));
				}
			}
			int newjobCount = 0;
			for (JSONObject job : list(data, "jobs")) {
				if (job.optInt("days") < 7) {
					newjobCount++;
				}
			}
			return new JSONObject().put("newjobCount", newjobCount).put("newcomCount", newcomCount)
					.put("recommendCompany", recommend).toString();
		}
		case "getActivityimg": {
			JSONArray activities = new JSONArray();
			for (JSONObject activity : list(data, "activities")) {
				if (activity.optString("type").equals(value)) {
					activities.put(new JSONObject().put("id", activity.optString("id"))
							.put("webpath", url(activity.optString("webpath")))
							.put("imgpath", url(activity.optString("imgpath"))));
				}
			}
			return activities.toString();
		}
		case "getCuserinfoById": {
			if (user == null) {
				return "0";
			}
			JSONObject info = new JSONObject();
			for (String field : PROFILE) {
				info.put(field, user.optString(field));
			}
			return info.put("ctermobnum", user.optString("mobile"))
					.put("regestdate", LocalDate.now().minusDays(user.optInt("days")).toString()).toString();
		}
		case "cuserInfoPercentage": {
			if (user == null) {
				return "0";
			}
			int filled = 0;
			for (String field : PROFILE) {
				if (!user.optString(field).isEmpty()) {
					filled++;
				}
			}
			return Math.round(100.0 * filled / PROFILE.length) + "%";
		}
		case "countRecommend": {
			int count = 0;
			for (JSONObject other : list(data, "users")) {
				if (!value.isEmpty() && value.equals(other.optString("recommender"))) {
					count++;
				}
			}
			return String.valueOf(count);
		}
		case "downLoadHeadImg": {
			File image = file(value);
			return image.isFile() ? new JSONObject().put("dowmhdbuffer",
					Base64.getEncoder().encodeToString(Files.readAllBytes(image.toPath()))).toString() : "0";
		}
		case "getResumestateByCuserid": {
			if (user == null) {
				return "0";
			}
			int browseCount = 0;
			for (JSONObject view : list(user, "resumeViews")) {
				if (view.optInt("days") == 0) {
					browseCount++;
				}
			}
			return new JSONObject().put("interviewCount", list(user, "interviews").size())
					.put("recruitmentnoticeCount", list(user, "notices").size())
					.put("entryCount", list(user, "entries").size())
					.put("browseCountSum", list(user, "browsedJobs").size())
					.put("applyCount", list(user, "applications").size()).put("browseCount", browseCount)
					.put("contactCount", list(user, "contacts").size()).toString();
		}
		case "countBrowsejobByUserId":
			return String.valueOf(user == null ? 0 : list(user, "browsedJobs").size());
		case "getSubcribeCondtion":
			return new JSONArray(subscriptions(value)).toString();
		case "getSubcribeAllCount":
			return String.valueOf(subscriptions(value).size());
		case "deleteSubcribeCondtion": {
			JSONArray all = data.getJSONArray("subscriptions");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optString("id").equals(value)) {
					all.remove(i);
					return "1";
				}
			}
			return "0";
		}
		case "getCuseridByMobile": {
			JSONObject owner = value.isEmpty() ? null : find("users", "mobile", value);
			return owner == null ? "0" : owner.optString("id");
		}
		default:
			return null;
		}
	}

	/** Only the last part of a name counts, so no request reaches outside the data folder. */
	private File file(String name) {
		return new File(dir, new File(name).getName());
	}

	private String url(String name) {
		return name.isEmpty() || name.contains("://") ? name : base() + "img/" + name;
	}

	private JSONObject find(String key, String field, String value) {
		for (JSONObject item : list(data, key)) {
			if (item.optString(field).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private List<JSONObject> subscriptions(String cuserid) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject subscription : list(data, "subscriptions")) {
			if (subscription.optString("cuserid").equals(cuserid)) {
				found.add(subscription);
			}
		}
		return found;
	}

	private static List<JSONObject> list(JSONObject owner, String key) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray array = owner.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		return items;
	}
}
