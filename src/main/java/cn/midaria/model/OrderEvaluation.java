/*
 * Read-only record of a past rating. The three scores are floats that read 0 when unset.
 * getImageList and getFastImageList return the held arrays themselves, so a caller that changes an
 * element changes the record.
 */
package cn.midaria.model;

/**
 * An earlier rating of an order: three scores, comment, judgement and the uploaded images.
 */
public class OrderEvaluation {
    private String id;
    private float appearance;
    private float health;
    private float performance;
    private String judgement;
    private String userComment;
    private String[] imageList;
    private String[] fastImageList;

    public String getId() {
        return id;
    }

    public float getAppearance() {
        return appearance;
    }

    public float getHealth() {
        return health;
    }

    public float getPerformance() {
        return performance;
    }

    public String getJudgement() {
        return judgement;
    }

    public String getUserComment() {
        return userComment;
    }

    public String[] getImageList() {
        return imageList;
    }

    public String[] getFastImageList() {
        return fastImageList;
    }
}
