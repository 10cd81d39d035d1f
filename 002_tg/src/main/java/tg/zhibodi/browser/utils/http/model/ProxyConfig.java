/*
 * Declares an empty class with no members; each HttpMessage builds one on construction.
 */
package tg.zhibodi.browser.utils.http.model;

public class ProxyConfig {
}
