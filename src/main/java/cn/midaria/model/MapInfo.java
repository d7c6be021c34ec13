/*
 * Type of the map payload in MapResult; it declares no fields or methods.
 */
package cn.midaria.model;

public class MapInfo {
}
