/*
 * Test listener that stores the arguments of each onContentsLoaded call in four parallel lists, so
 * index i of every list belongs to the i-th call.
 */
package net.sytador.qlibrary.contents;

import java.util.ArrayList;
import java.util.List;

/** Records every listener call. */
class ContentsRecorder implements OnContentsManagerListener {
    final List<Boolean> lastVersion = new ArrayList<Boolean>();
    final List<Integer> callCount = new ArrayList<Integer>();
    final List<ContentsLoadData> data = new ArrayList<ContentsLoadData>();
    /**
     * Typed as Object because the generic T can differ between calls.
     */
    final List<Object> parsed = new ArrayList<Object>();

    @Override
    public <T> void onContentsLoaded(boolean isLastVersionContents, int listenerCallCount, ContentsLoadData loadedData, T parsingObject) {
        lastVersion.add(isLastVersionContents);
        callCount.add(listenerCallCount);
        data.add(loadedData);
        parsed.add(parsingObject);
    }
}
