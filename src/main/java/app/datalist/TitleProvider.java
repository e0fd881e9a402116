/*
 * Declares one method through which an implementer supplies its title text.
 */
package app.datalist;

public interface TitleProvider {
    public String getTitleText();
}
