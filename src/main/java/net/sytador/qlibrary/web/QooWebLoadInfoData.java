package net.sytador.qlibrary.web;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra HTTP headers sent with every page QooWebviewController loads.
 */
public class QooWebLoadInfoData {

    private HashMap<String, String> headerInfo;

    public QooWebLoadInfoData(Map<String, String> headerInfo) {
        this.headerInfo = new HashMap<String, String>(headerInfo);
    }

    public Map<String, String> getHeaderInfo() {
        return headerInfo;
    }
}
