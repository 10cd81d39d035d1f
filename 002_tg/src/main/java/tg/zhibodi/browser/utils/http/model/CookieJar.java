/*
 * Declares an empty class with no members; each HttpMessage creates one when it is constructed.
 */
package tg.zhibodi.browser.utils.http.model;

public class CookieJar {
}
