package cn.midaria.model;

import java.io.Serializable;

/**
 * Base of the objects nested inside replies (not replies themselves).
 */
public class BaseEntity implements Serializable {
}
