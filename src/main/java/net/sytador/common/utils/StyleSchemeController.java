/*
 * Maps each SchemeActionController callback onto the abstract _execute, _search and
 * _searchCategory methods that subclasses implement. The QR scan callback does nothing.
 */
package net.sytador.common.utils;

public abstract class StyleSchemeController extends SchemeActionController {
    public abstract void _execute(String moveType, String moveUrl);
    public abstract void _search(String keyword);
    public abstract void _searchCategory(CategoryInfoEntity category);

    @Override
    public void execute(String moveType, String moveUrl) {
        _execute(moveType, moveUrl);
    }

    @Override
    public void moveTab(String tabKey, String moveUrl) {
        // The tab key is passed as the moveType argument of _execute.
        _execute(tabKey, moveUrl);
    }

    @Override
    public void search(String keyword) {
        _search(keyword);
    }

    @Override
    public void searchCategory(CategoryInfoEntity category) {
        _searchCategory(category);
    }

    @Override
    public void executeScanQR() {

    }
}
