/*
 * Single-method callback a caller implements to react to onExit.
 */
package com.example.ayurnew.customevent;

public interface DialogExitListener {
    void onExit();
}
