package yao.service;

import org.json.JSONObject;

public class HttpItem {
    public final String url;
    public final String userId;
    public final String userPassword;
	public final String encoding;

    public HttpItem(final String TheUrl, final String UserId, final String UserPassword, final String encoding) {
        this.url = TheUrl;
        this.userId = UserId;
        this.userPassword = UserPassword;
        this.encoding = encoding;
    }

    @Override
    public String toString() {
        // Each value is quoted as a JSON string, so a quote or backslash in it keeps the shape.
        return "{\"url\":" + JSONObject.quote(url) + ",\"id\":" + JSONObject.quote(userId)
                + ",\"password\":" + JSONObject.quote(userPassword)
                + ",\"encoding\":" + JSONObject.quote(encoding) + "}";
    }
}
