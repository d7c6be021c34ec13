package cn.midaria.model;

/**
 * Car-owner authentication data inside CarInfoResponse. No field of it is read by the app.
 */
public class CarAuthInfo {
}
