// Stand-in for the app's backend (the real server can't be had here): a small working replacement
// of the API under .../scripts/api/, JDK only. Run it alone from the project root with
//   java stubs/server/ApiServer.java PORT
// or start it in-process with ApiServer.start(port, dataDir). Content (info classes, handbook, team)
// comes from the data files beside this one; users, their pictures, favourites and reads live in
// memory. Every answer is built from what the request sent and what the server holds.
package medicshandbook.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {
	private final HttpServer server;
	private final Path dataDir;
	private final Map<String, Object> infoClasses;
	private final List<Map<String, Object>> users = new ArrayList<>();
	private final Map<Integer, byte[]> pictures = new HashMap<>();

	private ApiServer(int port, Path dataDir) throws IOException {
		this.dataDir = dataDir;
		infoClasses = Json.object(Json.object(Json.parse(read("infoClasses.json"))).get("infoClasses"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/scripts/api/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static ApiServer start(int port, Path dataDir) throws IOException {
		return new ApiServer(port, dataDir);
	}

	public static void main(String[] args) throws IOException {
		ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs/server"));
		System.out.println("API stand-in at " + api.baseUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/scripts/api/";
	}

	/** What user/sync-from-server answers for this user. */
	public synchronized String associations(int userId) {
		Map<String, Object> user = userById(userId);
		if (user == null) return status("unknown user");
		return Json.write(map("status", "success", "favouriteArticleIds", user.get("favourites"),
				"readArticleIds", user.get("reads")));
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring("/scripts/api/".length());
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.startsWith("images/") || path.startsWith("pictures/")) {
				byte[] image = image(path);
				send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
				return;
			}
			Map<String, Object> form = form(exchange.getRequestHeaders().getFirst("Content-Type"), body);
			String answer = answer(path, form);
			if (answer == null) {
				send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized String answer(String path, Map<String, Object> form) throws IOException {
		switch (path) {
		case "getInfoClasses.php":
		case "getHandbook.php":
		case "getTeamMembers.php":
			String file = path.equals("getInfoClasses.php") ? "infoClasses.json"
					: path.equals("getHandbook.php") ? "handbook.json" : "team.json";
			return read(file).replace("{base}", baseUrl());
		case "user/sign-up/":
			return signUp(form);
		case "user/log-in/":
			for (Map<String, Object> user : users) {
				if (user.get("email").equals(form.get("email")) && user.get("password").equals(form.get("password"))) {
					return Json.write(map("status", "success", "user", userJson(user)));
				}
			}
			return status("incorrect credentials");
		}
		Map<String, Object> user = userById(parseInt(form.get("id")));
		switch (path) {
		case "user/set-picture/":
		case "user/sync-to-server/":
		case "user/sync-from-server/":
		case "user/article/add-read/":
			if (user == null) return status("unknown user");
			break;
		default:
			return null;
		}
		int id = (Integer) user.get("id");
		if (path.equals("user/set-picture/")) {
			if (!(form.get("picture") instanceof byte[])) return status("no picture");
			pictures.put(id, (byte[]) form.get("picture"));
			user.put("picture", baseUrl() + "pictures/" + id + ".jpg");
			return Json.write(map("status", "success", "picture", user.get("picture")));
		} else if (path.equals("user/sync-to-server/")) {
			if (form.containsKey("favouriteArticleIds")) {
				List<Object> favourites = new ArrayList<>();
				for (Object entry : Json.list(Json.parse((String) form.get("favouriteArticleIds")))) {
					Map<String, Object> favourite = Json.object(entry);
					favourites.add(map("id", parseInt(favourite.get("id")), "timestamp", favourite.get("timestamp")));
				}
				user.put("favourites", favourites);
			}
			return status("success");
		} else if (path.equals("user/article/add-read/")) {
			Object timestamp = form.containsKey("timestamp") ? form.get("timestamp") : now();
			Json.list(user.get("reads")).add(map("id", parseInt(form.get("articleId")), "timestamp", timestamp));
			return status("success");
		}
		return associations(id);
	}

	private String signUp(Map<String, Object> form) {
		for (Map<String, Object> user : users) {
			if (user.get("email").equals(form.get("email"))) return status("duplicate");
		}
		String name = String.valueOf(form.get("name"));
		Map<String, Object> user = map("id", users.size() + 1, "name", name, "firstName", name.split(" ")[0],
				"email", form.get("email"), "password", form.get("password"), "bio", form.get("bio"),
				"dateJoined", now(), "medicalSchool", infoClass("medicalSchools", form.get("medicalSchoolId")),
				"institution", infoClass("institutions", form.get("institutionId")),
				"studyOrTraining", infoClass("studyOrTrainings", form.get("studyOrTrainingId")),
				"picture", null, "favourites", new ArrayList<Object>(), "reads", new ArrayList<Object>());
		users.add(user);
		return Json.write(map("status", "success", "id", user.get("id")));
	}

	private Map<String, Object> userJson(Map<String, Object> user) {
		Map<String, Object> json = new LinkedHashMap<>(user);
		json.remove("password");
		json.remove("favourites");
		json.remove("reads");
		if (json.get("picture") == null) json.put("picture", baseUrl() + "pictures/0.jpg");
		return json;
	}

	/** The info class entry with this id, or an empty object when none has it (the user chose none). */
	private Map<String, Object> infoClass(String kind, Object id) {
		for (Object entry : Json.list(infoClasses.get(kind))) {
			Map<String, Object> infoClass = Json.object(entry);
			if (parseInt(infoClass.get("id")) == parseInt(id)) return infoClass;
		}
		return map();
	}

	private Map<String, Object> userById(int id) {
		return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
	}

	private byte[] image(String path) throws IOException {
		String name = path.substring(path.indexOf('/') + 1);
		if (path.startsWith("pictures/") && !name.equals("0.jpg")) {
			return pictures.get(parseInt(name.replace(".jpg", "")));
		}
		Path file = dataDir.resolve("images").resolve(name).normalize();
		return file.startsWith(dataDir.resolve("images")) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}

	private String read(String file) throws IOException {
		return new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static int parseInt(Object value) {
		try {
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String status(String status) {
		return Json.write(map("status", status));
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The fields of a url-encoded or multipart form; a multipart file field's value is its bytes. */
	private static Map<String, Object> form(String contentType, byte[] body) {
		Map<String, Object> form = new HashMap<>();
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
					.getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, boundary, 0);
			while (start >= 0) {
				int headersStart = start + boundary.length + 2;
				int next = indexOf(body, boundary, headersStart);
				int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
				if (next < 0 || headersEnd < 0 || headersEnd > next) break;
				String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
				String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
				form.put(name, headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
				start = next;
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return form;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** Just enough JSON: objects as maps, arrays as lists, strings, numbers, booleans and null. */
	static final class Json {
		private final String text;
		private int pos;

		private Json(String text) {
			this.text = text;
		}

		static Object parse(String text) {
			Json json = new Json(text);
			Object value = json.value();
			json.skip();
			if (json.pos != text.length()) throw new IllegalArgumentException("trailing text at " + json.pos);
			return value;
		}

		@SuppressWarnings("unchecked")
		static Map<String, Object> object(Object value) {
			return (Map<String, Object>) value;
		}

		@SuppressWarnings("unchecked")
		static List<Object> list(Object value) {
			return (List<Object>) value;
		}

		private void skip() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
		}

		private void expect(char c) {
			skip();
			if (pos >= text.length() || text.charAt(pos) != c) throw new IllegalArgumentException("expected " + c + " at " + pos);
			pos++;
		}

		private boolean next(char c) {
			skip();
			if (pos < text.length() && text.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		private Object value() {
			skip();
			if (pos >= text.length()) throw new IllegalArgumentException("unexpected end");
			char c = text.charAt(pos);
			if (c == '{') {
				pos++;
				Map<String, Object> map = new LinkedHashMap<>();
				if (next('}')) return map;
				do {
					skip();
					String key = string();
					expect(':');
					map.put(key, value());
				} while (next(','));
				expect('}');
				return map;
			} else if (c == '[') {
				pos++;
				List<Object> list = new ArrayList<>();
				if (next(']')) return list;
				do {
					list.add(value());
				} while (next(','));
				expect(']');
				return list;
			} else if (c == '"') {
				return string();
			}
			int start = pos;
			while (pos < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(pos)) < 0) pos++;
			String word = text.substring(start, pos);
			switch (word) {
			case "true": return true;
			case "false": return false;
			case "null": return null;
			default:
				double number = Double.parseDouble(word);
				return number == Math.rint(number) && Math.abs(number) < Long.MAX_VALUE ? (Object) (long) number : number;
			}
		}

		private String string() {
			expect('"');
			StringBuilder out = new StringBuilder();
			while (text.charAt(pos) != '"') {
				char c = text.charAt(pos++);
				if (c == '\\') {
					char e = text.charAt(pos++);
					switch (e) {
					case 'n': out.append('\n'); break;
					case 't': out.append('\t'); break;
					case 'r': out.append('\r'); break;
					case 'b': out.append('\b'); break;
					case 'f': out.append('\f'); break;
					case 'u': out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
					default: out.append(e);
					}
				} else {
					out.append(c);
				}
			}
			pos++;
			return out.toString();
		}

		static String write(Object value) {
			StringBuilder out = new StringBuilder();
			write(value, out);
			return out.toString();
		}

		private static void write(Object value, StringBuilder out) {
			if (value instanceof Map) {
				out.append('{');
				String separator = "";
				for (Map.Entry<String, Object> entry : object(value).entrySet()) {
					out.append(separator);
					write(entry.getKey(), out);
					out.append(':');
					write(entry.getValue(), out);
					separator = ",";
				}
				out.append('}');
			} else if (value instanceof List) {
				out.append('[');
				String separator = "";
				for (Object item : list(value)) {
					out.append(separator);
					write(item, out);
					separator = ",";
				}
				out.append(']');
			} else if (value instanceof String) {
				out.append('"');
				for (char c : ((String) value).toCharArray()) {
					if (c == '"' || c == '\\') out.append('\\').append(c);
					else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
					else out.append(c);
				}
				out.append('"');
			} else {
				out.append(value);
			}
		}
	}
}
