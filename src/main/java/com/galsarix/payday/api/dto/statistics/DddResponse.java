package com.galsarix.payday.api.dto.statistics;

import java.util.List;

/**
 * Response model class for retrieving department statistics
 */
public class DddResponse {
    /**
     * Gson response model wrapping the list of department statistics.
     */
    public List<DddDepartmentInfoResponse> departments;
}
