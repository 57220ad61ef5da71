package net.sytador.common.pagelog.data;

/**
 * One visited page: its styleh:// URI, title and the path of its local thumbnail.
 */
public class PageLogData {
    private String uri;
    private String title;
    private String imagePath;

    public PageLogData(String uri, String title, String imagePath) {
        this.uri = uri;
        this.title = title;
        this.imagePath = imagePath;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }
}
