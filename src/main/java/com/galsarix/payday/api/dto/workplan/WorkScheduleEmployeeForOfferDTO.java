/*
 * Holds a list of employees with name and username. items starts as an empty list, so adding to it
 * needs no null check.
 */
package com.galsarix.payday.api.dto.workplan;

import java.util.LinkedList;
import java.util.List;

public class WorkScheduleEmployeeForOfferDTO  {


    public List<EmployeeForOffer> items = new LinkedList<>();

    public class EmployeeForOffer{
        public String name;
        public String username;
        @Override
        public String toString() {
            // Returns only the name, so the username does not appear in the text form.
            return name;
        }
    }
}
