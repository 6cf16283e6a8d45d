package stubserver;

import static stubserver.Api.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The attachment host (AttService: POST /attachment/put/{app}/{field}/{uid}?suid=, multipart fields
 * attach1..n) and the file host that serves what was uploaded again, at
 * https://att1.files.example/attachment/get/{50-character code}..[/variant]; every variant (raw,
 * small, logo4, mp3 ...) is the uploaded file itself, "metadata" is its AttachMeta. Table uploads
 * (seeded files carry their bytes as base64).
 */
final class AttApi {
	static final String FILE_HOST = "https://att1.files.example/attachment/get/";

	static void register() {
		route("/attachment/put/", AttApi::putFile);
		route("/attachment/get/", AttApi::getFile);
		route("/attachment/del/", AttApi::delFile);
	}

	static int attachType(String fileName) {
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (ext) {
			case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
				return 1;
			case "amr": case "mp3": case "aac": case "m4a": case "wav":
				return 2;
			case "mp4": case "3gp": case "mov":
				return 4;
			default:
				return 0;
		}
	}

	static String mime(int type, String fileName) {
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (type) {
			case 1: return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
			case 2: return ext.equals("mp3") ? "audio/mpeg" : "audio/" + ext;
			case 4: return "video/" + (ext.equals("mov") ? "quicktime" : ext);
			default: return "application/octet-stream";
		}
	}

	/** Keeps the bytes on the file host and returns their address. */
	static String store(byte[] bytes, String fileName, long uid) {
		StringBuilder code = new StringBuilder(Long.toHexString(db().newId()));
		while (code.length() < 50)
			code.append(Integer.toHexString((int) (Math.random() * 16)));
		int type = attachType(fileName);
		Map<String, Object> upload = obj("code", code.toString(), "url", FILE_HOST + code + "..", "name", fileName, "uid", uid,
				"attachType", (long) type, "mime", mime(type, fileName), "size", (long) bytes.length);
		if (type == 1) {
			long[] size = imageSize(bytes);
			if (size != null) {
				upload.put("width", size[0]);
				upload.put("height", size[1]);
			}
		} else if (type == 2 || type == 4)
			upload.put("duration", duration(bytes));
		db().table("uploads").add(upload);
		db().files.put(code.toString(), bytes);
		return str(upload.get("url"));
	}

	/** Width and height of a PNG, JPEG, GIF or BMP picture, read from its header; null for others. */
	static long[] imageSize(byte[] b) {
		if (b.length > 24 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
			return new long[] {be(b, 16, 4), be(b, 20, 4)};
		if (b.length > 10 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
			return new long[] {le(b, 6, 2), le(b, 8, 2)};
		if (b.length > 26 && b[0] == 'B' && b[1] == 'M')
			return new long[] {le(b, 18, 4), Math.abs((int) le(b, 22, 4))};
		if (b.length > 4 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8)
			for (int i = 2; i + 9 < b.length && (b[i] & 0xFF) == 0xFF; ) {
				int marker = b[i + 1] & 0xFF;
				if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
					return new long[] {be(b, i + 7, 2), be(b, i + 5, 2)};
				i += 2 + (int) be(b, i + 2, 2);
			}
		return null;
	}

	static long le(byte[] b, int at, int n) {
		long v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = (v << 8) | (at + i < b.length ? b[at + i] & 0xFF : 0);
		return v;
	}

	/** Seconds of an AMR-NB clip (20 ms frames) or of an MP4 (mvhd box); 0 if neither. */
	static long duration(byte[] b) {
		if (b.length > 6 && new String(b, 0, 6, StandardCharsets.ISO_8859_1).equals("#!AMR\n")) {
			int[] sizes = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
			long frames = 0;
			for (int i = 6; i < b.length; i += 1 + sizes[(b[i] >> 3) & 0x0F])
				frames++;
			return Math.round(frames * 0.02);
		}
		for (int i = 0; i + 32 < b.length; i++)
			if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
				boolean v1 = b[i + 4] == 1;
				int at = i + 8 + (v1 ? 16 : 8);
				long scale = be(b, at, 4);
				long length = be(b, at + 4, v1 ? 8 : 4);
				return scale == 0 ? 0 : Math.round((double) length / scale);
			}
		return 0;
	}

	static long be(byte[] b, int at, int n) {
		long v = 0;
		for (int i = 0; i < n && at + i < b.length; i++)
			v = (v << 8) | (b[at + i] & 0xFF);
		return v;
	}

	static Object putFile(Call call) {
		Map<String, Object> user = call.user();
		if (user == null)
			return obj("ret", "ERROR", "error", "请先登录");
		List<Object> data = new ArrayList<>();
		for (int n = 1; call.files.containsKey("attach" + n); n++) {
			String field = "attach" + n;
			String name = call.fileNames.get(field);
			String url = store(call.files.get(field), name, uid(user));
			Map<String, Object> upload = db().first("uploads", "url", url);
			List<Object> item = new ArrayList<>();
			item.add(field);
			item.add(true);
			item.add(name);
			item.add(upload.get("size"));
			item.add(upload.get("code"));
			item.add(url);
			item.add(upload.get("mime"));
			item.add(upload.get("attachType"));
			item.add("");
			data.add(item);
		}
		return obj("ret", "OK", "data", data);
	}

	static Map<String, Object> upload(String path) {
		String code = path.substring(path.indexOf("/get/") + 5);
		int end = code.indexOf("..");
		if (end >= 0)
			code = code.substring(0, end);
		return db().first("uploads", "code", code);
	}

	static Object getFile(Call call) {
		Map<String, Object> upload = upload(call.path);
		if (upload == null) {
			call.reply(404, "text/plain; charset=utf-8");
			return "no such file";
		}
		if (call.path.endsWith("/metadata"))
			return obj("type", upload.get("mime"), "duration", num(upload.get("duration")), "size", num(upload.get("size")));
		String code = str(upload.get("code"));
		byte[] bytes = db().files.get(code);
		if (bytes == null && upload.get("base64") != null)
			db().files.put(code, bytes = Base64.getDecoder().decode(str(upload.get("base64"))));
		call.reply(200, str(upload.get("mime")));
		return bytes == null ? new byte[0] : bytes;
	}

	static Object delFile(Call call) {
		Map<String, Object> upload = db().first("uploads", "code", call.path.substring("/attachment/del/".length()));
		Map<String, Object> user = call.user();
		if (upload == null)
			return fail(404, "文件不存在");
		if (user == null || num(upload.get("uid")) != uid(user))
			return fail(6, "没有权限");
		db().table("uploads").remove(upload);
		db().files.remove(str(upload.get("code")));
		return ok();
	}

	/**
	 * The attachments of a post, as TopicV2 reads them ([{attachType, list: [...]}]), from the
	 * "attach" field the app sends: the upload results joined by "***", each the JSON array the
	 * attachment host answered ([4] code, [5] address).
	 */
	static List<Map<String, Object>> attaches(String attach) {
		List<Map<String, Object>> groups = new ArrayList<>();
		if (attach == null || attach.isEmpty())
			return groups;
		for (String raw : attach.split("\\*\\*\\*")) {
			Map<String, Object> upload;
			try {
				JsonArray item = JsonParser.parseString(raw).getAsJsonArray();
				upload = db().first("uploads", "url", item.get(5).getAsString());
			} catch (RuntimeException e) {
				upload = db().first("uploads", "url", raw);
			}
			if (upload == null)
				continue;
			long type = num(upload.get("attachType"));
			Map<String, Object> group = null;
			for (Map<String, Object> g : groups)
				if (num(g.get("attachType")) == type)
					group = g;
			if (group == null)
				groups.add(group = obj("attachType", type, "list", new ArrayList<Map<String, Object>>()));
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> list = (List<Map<String, Object>>) group.get("list");
			list.add(obj("url", upload.get("url"), "name", upload.get("name"), "width", num(upload.get("width")),
					"height", num(upload.get("height")), "duration", num(upload.get("duration"))));
		}
		return groups;
	}
}
