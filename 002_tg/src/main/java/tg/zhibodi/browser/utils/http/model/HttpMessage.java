/*
 * Bundles one message's request line, headers, cookies, params, body, cookie jar and proxy config;
 * every field except body starts non-null.
 */
package tg.zhibodi.browser.utils.http.model;

import java.util.ArrayList;
import java.util.List;

public class HttpMessage {
    private RequestLine requestLine = new RequestLine();
    private List<Object> headers = new ArrayList<>();
    private List<Object> cookies = new ArrayList<>();
    private List<Object> params = new ArrayList<>();
    private String body;
    private CookieJar cookieJar = new CookieJar();
    private ProxyConfig proxyConfig = new ProxyConfig();

    /**
     * Returns null until body has been assigned.
     */
    public String getBody() {
        return body;
    }
}
