/*
 * Request callback: a response string, an error string, or no network.
 */
package com.example.ayurnew.customevent;

public interface ResponseApi {

    void onResponse(String response);

    void onFailed(String error);

    void onNetworkNotAvailable();
}
