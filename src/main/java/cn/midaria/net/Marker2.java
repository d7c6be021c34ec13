/*
 * An empty interface; it declares nothing that implementers must provide.
 */
package cn.midaria.net;

public interface Marker2 {
}
