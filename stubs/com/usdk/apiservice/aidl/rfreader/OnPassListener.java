package com.usdk.apiservice.aidl.rfreader;

/**
 * Stand-in for the USDK contactless search listener: a card of some type came into the field, or the search failed.
 */
public interface OnPassListener {
    void onCardPass(int type);

    void onFail(int error);

    abstract class Stub implements OnPassListener {
    }
}
