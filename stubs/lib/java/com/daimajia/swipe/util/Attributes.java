package com.daimajia.swipe.util;

/**
 * Stand-in for the daimajia swipe Attributes, which no registry serves: Single keeps at most one
 * row of a BaseSwipeAdapter open, Multiple lets rows open independently.
 */
public class Attributes {

    public enum Mode { Single, Multiple }
}
