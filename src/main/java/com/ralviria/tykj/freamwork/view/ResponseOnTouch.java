/*
 * Callback type that receives an int position from a touch handler.
 */
package com.ralviria.tykj.freamwork.view;

public interface ResponseOnTouch {
    public void onTouchResponse(int position);
}
