/*
 * Gives every subclass a toString that serializes the object's fields to JSON with Gson.
 */
package com.example.ayurnew.Model;

import com.google.gson.Gson;

public class Base {

    @Override
    public String toString() {
        return new Gson().toJson(Base.this);
    }
}
