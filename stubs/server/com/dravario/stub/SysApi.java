// Part of the stand-in for the app's API server (test sources only): sys/* and file/* (version, APK, uploads).
package com.dravario.stub;

import com.alibaba.fastjson.JSONObject;

/**
 * The latest version and its APK (a plain GET), and uploaded files: /file/upload.json stores the
 * multipart file and answers its URL, which GET /file/<file_id> serves.
 */
public final class SysApi {

	/** Where uploaded and seeded files are served; any host reaches the stand-in, the path decides. */
	public static final String FILE_URL = "http://img.service.example/file/";

	private SysApi() {
	}

	static void register() {
		StubServer.route("/sys/version/lastest.json", req -> Reply.ok().fluentPutAll(Store.get().version)
				.fluentPut("file_size", Store.get().apk.length));
		StubServer.route("/sys/apk/lastest", req -> Store.get().apk.length == 0 ? notFound()
				: new Reply.Raw(200, "application/vnd.android.package-archive", Store.get().apk));
		StubServer.route("/file/upload.json", SysApi::upload);
		StubServer.route("/file/", SysApi::file);
	}

	private static Reply.Raw notFound() {
		return new Reply.Raw(404, "text/plain; charset=utf-8", new byte[0]);
	}

	private static JSONObject upload(Req req) {
		if (req.files.isEmpty()) {
			throw Reply.fail(Reply.BAD_PARAM, "没有上传文件");
		}
		Req.Upload upload = req.files.get(0);
		JSONObject file = Store.get().files.add(Reply.obj("uid", req.uid(), "name", upload.filename,
				"content_type", upload.contentType, "data", upload.data, "created_at", Store.now()));
		String url = FILE_URL + file.getLongValue("file_id");
		return Reply.ok("file_id", file.get("file_id"), "thumbnail_middle", url + "?imageView2/0/w/180/h/180");
	}

	private static Object file(Req req) {
		String id = req.path.substring(req.path.lastIndexOf('/') + 1);
		JSONObject file = id.matches("[0-9]{1,18}") ? Store.get().files.get(Long.parseLong(id)) : null;
		return file == null ? notFound() : new Reply.Raw(200, file.getString("content_type"), (byte[]) file.get("data"));
	}
}
