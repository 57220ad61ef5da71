/*
 * One search result goods item: name, image and URL, then prices in two forms, ready-made texts in
 * the cal fields and raw doubles, plus auction fields. Nothing has an initializer, so an absent
 * value stays null or 0.
 */
package net.sytador.common.jsonentity.common;

/**
 * One goods item of a search result, with the price fields PriceUtils reads.
 */
public class SytadorSearchAPIResult {
    private String goodsName;
    private String goodsImgPath;
    private String goodsUrl;

    /**
     * These cal prices are texts, not numbers, and are shown without further formatting.
     */
    private String calSellPrice;
    private String calDiscountPrice;
    private String calDealPrice;
    /**
     * An absent double reads as 0.0, so a zero price cannot be told apart from a missing one.
     */
    private double finalPrice;
    private double retailPrice;
    private double sellPrice;
    private double discountPrice;
    private double timeSaleDiscountPrice;
    private double succBidPossPrice;
    /**
     * An absent blindTime stays 0, which is not below 0, so such an item is not in auction mode.
     */
    private int blindTime;
    private String auctionKind;
    private String auctionBenefit;

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsImgPath() {
        return goodsImgPath;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public String getCalSellPrice() {
        return calSellPrice;
    }

    /** Comma-separated discounts. */
    public String getCalDiscountPrice() {
        return calDiscountPrice;
    }

    public String getCalDealPrice() {
        return calDealPrice;
    }

    public double getFinalPrice() {
        return finalPrice;
    }

    public double getRetailPrice() {
        return retailPrice;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public double getTimeSaleDiscountPrice() {
        return timeSaleDiscountPrice;
    }

    public double getSuccBidPossPrice() {
        return succBidPossPrice;
    }

    /** Below 0 means auction mode. */
    public int getBlindTime() {
        return blindTime;
    }

    public String getAuctionKind() {
        return auctionKind;
    }

    public String getAuctionBenefit() {
        return auctionBenefit;
    }
}
