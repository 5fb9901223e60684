/*
 * Guide whose open and dismiss do nothing. It sets no type or id of its own.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

public class NoOpGuide extends BaseGuide {

    @Override
    public void onOpen() {

    }

    @Override
    public void onDismiss() {

    }
}
