/*
 * Hot trend entry of the home contents: image path, keyword and link URL, all plain strings.
 */
package net.sytador.common.jsonentity.common;

public class HotTrendData {
    private String imgPath;
    private String keyword;
    private String url;

    public String getImgPath() {
        return imgPath;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getUrl() {
        return url;
    }
}
