/*
 * Declares an empty class with no members; each HttpMessage creates one for its request line.
 */
package tg.zhibodi.browser.utils.http.model;

public class RequestLine {
}
