/*
 * Marker type that extends zj.a_2<T> without adding members.
 */
package di.scope;

public interface ScopedProvider<T> extends zj.a_2<T> {
}
