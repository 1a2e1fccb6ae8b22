package yao.service;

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
        // Values are joined in without escaping, so a quote in any field appears unchanged and can
        // break the JSON shape.
        return "{\"url\":\"" + url + "\",\"id\":\"" + userId
                + "\",\"password\":\"" + userPassword + "\",\"encoding\":\"" + encoding + "\"}";
    }
}
