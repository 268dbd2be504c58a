package app.promo;

/**
 * What failed when AdManager could not show an ad: the ad unit and the reason.
 */
public class AdFailure {
    public final String unitId;
    public final String message;

    public AdFailure(String unitId, String message) {
        this.unitId = unitId;
        this.message = message;
    }
}
