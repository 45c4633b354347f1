/*
 * Names the two statistics periods a page can show: one day or one month.
 */
package com.galsarix.payday.ui.statistics;

public enum StatisticsModes {
	DAY, MONTH
}
