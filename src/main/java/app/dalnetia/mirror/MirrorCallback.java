/*
 * Declares no methods, so implementing it adds no behavior.
 */
package app.dalnetia.mirror;

public interface MirrorCallback {
}
