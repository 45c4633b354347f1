/*
 * Statistics entry for one department, pairing the department, its client and department ids, and
 * a list of key figures.
 */
package com.galsarix.payday.api.dto.statistics;

import com.galsarix.payday.api.dto.DepartmentResponse;

import java.util.List;

/**
 * Response model class for retrieving department statistics
 */
public class DddDepartmentInfoResponse {
    public DepartmentResponse department;
    public Integer clientId;
    public Integer departmentId;
    public List<KeyFiguresResponse> keyFigures;
}
