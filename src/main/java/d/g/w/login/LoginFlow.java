/*
 * Empty class with no fields, constructors or methods, so it holds neither state nor behavior.
 */
package d.g.w.login;

public class LoginFlow {
}
