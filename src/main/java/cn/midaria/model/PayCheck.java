package cn.midaria.model;

/**
 * Whether the quote must be paid in advance.
 */
public class PayCheck {
    private boolean isPay;

    public boolean getIsPay() {
        return isPay;
    }
}
