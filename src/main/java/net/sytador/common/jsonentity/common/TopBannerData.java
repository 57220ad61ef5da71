/*
 * Top banner of the home contents: image path and the URL it links to.
 */
package net.sytador.common.jsonentity.common;

public class TopBannerData {
    private String imgPath;
    private String url;

    public String getImgPath() {
        return imgPath;
    }

    public String getUrl() {
        return url;
    }
}
