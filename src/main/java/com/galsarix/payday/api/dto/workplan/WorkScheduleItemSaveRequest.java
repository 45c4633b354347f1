/*
 * Item sent when saving a schedule. Its times and break are plain strings, and its numeric status
 * can be raised by schedule types.
 */
package com.galsarix.payday.api.dto.workplan;

import com.google.gson.annotations.SerializedName;
import com.galsarix.payday.logic.workplan.WorkScheduleType;

/**
 * Model object
 */
public class WorkScheduleItemSaveRequest implements Cloneable{
    public String date;
    public String startTime;
    public String endTime;
    @SerializedName("break")
    public String _break;
    public Integer status;



    @Override
    public Object clone(){
        // Copies each field into a new instance. Strings and Integer are immutable, so the copy
        // shares no mutable state with the original.
        WorkScheduleItemSaveRequest newObj = new WorkScheduleItemSaveRequest();
        newObj.date = this.date ;
        newObj.startTime = this.startTime;
        newObj.endTime = this.endTime ;
        newObj._break = this._break;
        newObj.status = status;
        return newObj;
    }

    /**
     * combine schedule
     *
     * @param type another addition to schedule status
     */
    public void addScheduleType(WorkScheduleType.SCHEDULE_TYPES type){
        // status must be set first. Each call adds the type's API code, so a status of 1 and a
        // code of 4 give 5, and adding the same type twice adds its code twice.
        if (status != null) {
            status += type.getApiCode();
        }else{
            throw new RuntimeException("You must set schedule status before adding other statuses");
        }
    }




}
