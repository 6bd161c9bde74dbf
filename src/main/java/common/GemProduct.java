/*
 * Each constant carries the store product id that getProductId returns, "gem1" or "gem10".
 */
package common;

/** The in-app products that sell gacha stones: one stone, and ten. */
public enum GemProduct {
    GEM1("gem1"),
    GEM10("gem10");

    private final String productId;

    GemProduct(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
