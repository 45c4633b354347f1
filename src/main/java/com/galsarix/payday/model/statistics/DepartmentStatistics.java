/*
 * Mutable holder of one department's sales figures: a Department reference plus seven Float
 * metrics, each reached through a plain getter and setter with no computation or validation.
 */
package com.galsarix.payday.model.statistics;

import com.galsarix.payday.model.registrations.Department;

public class DepartmentStatistics {

    /**
     * Left null until setDepartment is called, while the metric fields below start at 0, so a
     * fresh instance reads as all zeros.
     */
    Department department;
    /**
     * Boxed Float, so a setter accepts null and the getter then returns null; unboxing that into a
     * float throws NullPointerException.
     */
    Float totalTarget = 0.f;
    Float totalSales = 0.f;
    Float basketSize = 0.f;
    Float upt = 0.f;
    Float hitRate = 0.f;
    Float revenueIndex = 0.f;
    Float salesPercent = 0.f;

    public Float getSalesPercent() {
        return salesPercent;
    }

    public void setSalesPercent(Float salesPercent) {
        this.salesPercent = salesPercent;
    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public Float getTotalTarget() {
        return totalTarget;
    }

    public void setTotalTarget(Float totalTarget) {
        this.totalTarget = totalTarget;
    }

    public Float getTotalSales() {
        return totalSales;
    }

    public void setTotalSales(Float totalSales) {
        this.totalSales = totalSales;
    }

    public Float getBasketSize() {
        return basketSize;
    }

    public void setBasketSize(Float basketSize) {
        this.basketSize = basketSize;
    }

    public Float getUpt() {
        return upt;
    }

    public void setUpt(Float upt) {
        this.upt = upt;
    }

    public Float getHitRate() {
        return hitRate;
    }

    public void setHitRate(Float hitRate) {
        this.hitRate = hitRate;
    }

    public Float getRevenueIndex() {
        return revenueIndex;
    }

    public void setRevenueIndex(Float revenueIndex) {
        this.revenueIndex = revenueIndex;
    }
}
