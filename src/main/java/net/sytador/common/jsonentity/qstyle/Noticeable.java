/*
 * Lets a parsed response report whether it carries notice information and hand that information
 * back.
 */
package net.sytador.common.jsonentity.qstyle;

public interface Noticeable {

    /**
     * Implementations decide what counts as an existing notice.
     */
    boolean isExistNotice();

    SytadorShoppingAppInformation getAppInfo();

}
