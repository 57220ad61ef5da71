package net.sytador.qlibrary.contents;

public class ContentsLoadData {
    private final String contentsVersion;
    private final String contentsPath;

    ContentsLoadData(String contentsVersion, String contentsPath) {
        this.contentsVersion = contentsVersion;
        this.contentsPath = contentsPath;
    }

    /** "0" when nothing is installed. */
    public String getContentsVersion() {
        return contentsVersion;
    }

    /** The folder of the installed contents files. */
    public String getContentsPath() {
        return contentsPath;
    }
}
