/*
 * Immutable event that carries only an int type code fixed at construction.
 */
package com.yy.ppmh.entity;

/**
 * Posted on the EventBus: type 1 = signed in, 2 = sign in again with the saved name.
 */
public class PersonEvent {
    private final int type;

    public PersonEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
