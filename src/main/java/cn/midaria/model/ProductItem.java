package cn.midaria.model;

/**
 * A deposit option. type 2 needs the agreement; check means a credit check must pass first.
 */
public class ProductItem {
    private String id;
    private String name;
    private String description;
    private double price;
    private int type;
    private boolean check;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public int getType() {
        return type;
    }

    public boolean isCheck() {
        return check;
    }
}
