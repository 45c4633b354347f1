/*
 * Implemented by whatever can show one item's detail, chosen by its id.
 */
package com.galsarix.payday.ui;

public interface DetailDisplayer {
    public void displayDetail(final long id);
}
