package net.sytador.qlibrary.contents;

/**
 * Called once at once with the installed contents, and once more (isLastVersionContents true) after the
 * server has been asked, unless the server could not be reached.
 */
public interface OnContentsManagerListener {
    <T> void onContentsLoaded(boolean isLastVersionContents, int listenerCallCount, ContentsLoadData loadedData, T parsingObject);
}
