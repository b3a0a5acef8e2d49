package wd;

import java.io.Serializable;

import ua.TransitionParameter;

/** What the card design type screen keeps across a recreation: its launch parameters. */
public class CardDesignState implements Serializable {

    public final TransitionParameter parameter;

    public CardDesignState(TransitionParameter parameter) {
        this.parameter = parameter;
    }
}
