/*
 * Request parameters of the backend stand-in: the query string plus a multipart/form-data body.
 * Text parts are read as UTF-8; file parts keep their bytes.
 */
package stubs.backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Multipart {

	/** A file part: its file name, content type and bytes. */
	static final class FilePart {
		final String filename, contentType;
		final byte[] data;

		FilePart(String filename, String contentType, byte[] data) {
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}

	final Map<String, String> fields = new HashMap<String, String>();
	final Map<String, FilePart> files = new HashMap<String, FilePart>();

	/** The trimmed value of a field, "" when it was not sent. */
	String get(String name) {
		String v = fields.get(name);
		return v == null ? "" : v.trim();
	}

	/** The untrimmed value of a field, "" when it was not sent (passwords). */
	String raw(String name) {
		String v = fields.get(name);
		return v == null ? "" : v;
	}

	static Multipart parse(String contentType, byte[] body, String rawQuery) {
		Multipart m = new Multipart();
		m.query(rawQuery);
		String boundary = contentType == null ? null : param(contentType, "boundary"); // only multipart types have one
		if (boundary != null) {
			m.multipart(body, boundary);
		}
		return m;
	}

	private void query(String rawQuery) {
		if (rawQuery == null || rawQuery.isEmpty()) {
			return;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				// a malformed pair is left out
			}
		}
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			pos += delimiter.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				return; // closing delimiter
			}
			int headersStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headersStart < 0 || headersEnd < 0) {
				return;
			}
			int end = indexOf(body, next, headersEnd + 4);
			if (end < 0) {
				return;
			}
			String headers = new String(body, headersStart + 2, headersEnd - headersStart - 2, StandardCharsets.UTF_8);
			byte[] data = new byte[end - headersEnd - 4];
			System.arraycopy(body, headersEnd + 4, data, 0, data.length);
			part(headers, data);
			pos = end + 2; // at the next "--boundary"
		}
	}

	private void part(String headers, byte[] data) {
		String name = null, filename = null, partType = "application/octet-stream";
		for (String line : headers.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String header = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			if (header.equalsIgnoreCase("Content-Disposition")) {
				name = param(value, "name");
				filename = param(value, "filename");
			} else if (header.equalsIgnoreCase("Content-Type")) {
				partType = value;
			}
		}
		if (name == null) {
			return;
		}
		if (filename != null) {
			files.put(name, new FilePart(filename, partType, data));
		} else {
			fields.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	/** A parameter of a header value such as {@code form-data; name="x"; filename="y"}. */
	static String param(String headerValue, String key) {
		for (String piece : headerValue.split(";")) {
			int eq = piece.indexOf('=');
			if (eq < 0 || !piece.substring(0, eq).trim().equalsIgnoreCase(key)) {
				continue;
			}
			String v = piece.substring(eq + 1).trim();
			if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
				v = v.substring(1, v.length() - 1);
			}
			return v;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
