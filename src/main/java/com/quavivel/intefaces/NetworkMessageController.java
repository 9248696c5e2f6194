/*
 * Lets callers show a network message and later hide it, optionally flagging an error.
 */
package com.quavivel.intefaces;

public interface NetworkMessageController {
    void showMessage();
    void hideMessage(boolean withError);
}
