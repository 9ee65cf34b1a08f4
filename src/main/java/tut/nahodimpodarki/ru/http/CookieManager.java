/*
 * Keeps one cookie store, with each name mapped to its latest value in insertion order.
 * storeCookies reads the Set-Cookie headers of a reply, and setCookies writes them back as one
 * Cookie header on the next request. All three methods are synchronized, so requests on different
 * threads share the store one at a time.
 */
package tut.nahodimpodarki.ru.http;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies of the server's replies and sends them with the next requests.
 */
public class CookieManager {

	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	/**
	 * Called before connect().
	 */
	public synchronized void setCookies(HttpURLConnection connection) {
		// With no cookies stored, no Cookie header is set at all.
		if (cookies.isEmpty()) return;
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> cookie : cookies.entrySet()) {
			if (sb.length() > 0) sb.append("; ");
			// Two stored cookies a=1 and b=2 give the header "a=1; b=2".
			sb.append(cookie.getKey()).append('=').append(cookie.getValue());
		}
		connection.setRequestProperty("Cookie", sb.toString());
	}

	public synchronized void storeCookies(HttpURLConnection connection) {
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
			// The status line's null key fails this comparison and is skipped.
			if (!"Set-Cookie".equalsIgnoreCase(field.getKey())) continue;
			for (String header : field.getValue()) {
				// Only the part before the first ";" is kept, so "sid=abc; Path=/" gives
				// "sid=abc". Attributes such as expiry or path are dropped.
				String pair = header.split(";", 2)[0];
				int eq = pair.indexOf('=');
				// A pair without a name (no "=" or "=" first) is ignored. A repeated name replaces
				// the old value and keeps its original position in the map.
				if (eq > 0) cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	public synchronized void clear() {
		cookies.clear();
	}
}
