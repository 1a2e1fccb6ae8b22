package yao.service;

import org.json.JSONObject;

public class HttpItem {
    public final String url;
    public final String userId;
    public final String userPassword;
	public final String encoding;

    public HttpItem(final String url, final String userId, final String userPassword, final String encoding) {
        this.url = url;
        this.userId = userId;
        this.userPassword = userPassword;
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
