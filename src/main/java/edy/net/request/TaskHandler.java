/*
 * Implemented by screens so a dialog action can find and cancel the task currently registered with
 * them.
 */
package edy.net.request;

/**
 * ダイアログ表示中のAsyncTaskを任意のタイミングでキャンセルするためのインタフェース.<br>
 */
public interface TaskHandler {
    void setHandler(ChargeMethodHost task);
    ChargeMethodHost getHandler();
}
