/*
 * Pair of actions a confirm dialog invokes when one of its buttons is tapped.
 */
package com.ralviria.tykj.util.confirm;

/**
 * Description:弹出框回调事件()
 */
public interface AlertCallback {
    public void confirmCallback();
    public void cancelCallback();
}
