package com.mivilix.photomovie.moviemaker.widget;

import com.mivilix.transition.TransitionFactory;

/**
 * A transition of the transition menu: its label and type.
 */
public class TransferItem {

    public final String name;
    public final TransitionFactory.TransitionType type;

    /**
     * The type is the enum value the presenter builds the movie with.
     */
    public TransferItem(String name, TransitionFactory.TransitionType type) {
        this.name = name;
        this.type = type;
    }
}
