/*
 * Contract for one unit of work that SynchronizationService creates through a DatabaseHelper
 * constructor and runs.
 */
package com.galsarix.payday.synchronization.synchronizers;

import com.galsarix.payday.api.UnauthorizedException;
import com.galsarix.payday.utils.PayDayException;

import java.net.ConnectException;

abstract public interface Synchronizer {
    /**
     * The service reports ConnectException and PayDayException as failures; an
     * UnauthorizedException triggers one session refresh and a retry.
     */
    void synchronize() throws ConnectException, PayDayException, UnauthorizedException;
}
