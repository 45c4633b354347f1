/*
 * Pairs a schedule type code with a display label, and toString returns the label so anything that
 * shows the object as text shows that label.
 */
package com.galsarix.payday.logic.workplan;

public class WorkScheduleType {
    /**
     * Each code is a distinct power of two, so the codes use separate bits and can be combined,
     * e.g. CAN_WORK with APPROVED is 1 | 256 = 257.
     */
    public enum SCHEDULE_TYPES {
        CAN_WORK(1),
        CAN_NOT_WORK(2),
        VACATION(4),
        VACATION_EXTRA(8),
        VACATION_LEAVE(16),
        VACATION_OTHER(32),
        AWAITING_MANAGER(64),
        AWAITING_EMPLOYEE(128),
        APPROVED(256);

        private int value;

        SCHEDULE_TYPES(int value) {
            this.value = value;
        }

        public Integer getApiCode() {
            return value;
        }
    }

    private SCHEDULE_TYPES type;
    private String name;

    public WorkScheduleType (SCHEDULE_TYPES type, String name) {
        this.type = type;
        this.name = name;
    }

    public SCHEDULE_TYPES getType() {
        return type;
    }

    public void setType(SCHEDULE_TYPES type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
