/*
 * Key figures for one date string. Every number is boxed, so any value the JSON omits stays null
 * rather than zero.
 */
package com.galsarix.payday.api.dto.statistics;

/**
 * Response model class for retrieving department statistics
 */
public class KeyFiguresResponse {
    public Float totalSales;
    public Float lastYearTotalSales;
    public Float budgetValue;
    public Integer numberOfCustomers;
    public Float grossTurnover;
    public Float lastYearGrossTurnover;
    public Float ipt;
    public Float basketsize;
    public Integer numberOfPeople;
    public String date;
}
