package com.galsarix.payday.ui.helpers;

/**
 * item to be added to spinner with href/address object, first argument represents actual value that will be used in request and second is shown in spinner
 */
public class ApiRequestSpinnerItem<T>{

    /**
     * Value sent in the request; visibleValue is what the spinner displays.
     */
    public T requestValue;
    public String visibleValue;

    public ApiRequestSpinnerItem(T requestValue, String visibleValue) {
        this.requestValue = requestValue;
        this.visibleValue = visibleValue;
    }

    /**
     * A spinner adapter shows items via toString, so this returns the label, never the request
     * value.
     */
    @Override
    public String toString() {
        return visibleValue;
    }
}
