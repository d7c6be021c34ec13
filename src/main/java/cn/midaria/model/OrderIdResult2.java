package cn.midaria.model;

/**
 * Reply to a parking-space reservation; the same reply as OrderIdPayload.
 */
public class OrderIdResult2 extends OrderIdPayload {
}
