package net.sytador.common.jsonentity.qstyle;

/**
 * The notice ("PMNoticeInfo") an open API answer may carry; GsonRequest delivers it in place of the asked class.
 */
public class NoticeInformation extends SytadorAppInformation {
}
