/*
 * Declares an empty type with no members, usable only as a tag.
 */
package study.home.mainpage.holder;

public interface MarkerInterface {
}
