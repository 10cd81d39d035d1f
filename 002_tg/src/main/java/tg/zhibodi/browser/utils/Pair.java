/*
 * Holds two values of possibly different types in final public fields.
 */
package tg.zhibodi.browser.utils;

public class Pair<A, B> {
  public final A first;
  public final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }
}
