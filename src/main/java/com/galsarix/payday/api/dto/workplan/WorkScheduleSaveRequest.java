/*
 * Collects schedule items to save and serializes them with Gson as an object whose one key, items,
 * holds the list. toJsonEntity then wraps that JSON as UTF-8 bytes in an HTTP entity that a
 * request can send.
 */
package com.galsarix.payday.api.dto.workplan;

import com.google.gson.Gson;
import com.galsarix.payday.logic.workplan.WorkScheduleType;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

public class WorkScheduleSaveRequest {

    private SaveDTO saveDto = new SaveDTO();

    /**
     * Replaces the existing items with the given ones.
     *  @param items the items
     */
    public void setItems(List<WorkScheduleItemSaveRequest> items) {
        // The list is cleared before the copy. Passing the list returned by getSaveDto therefore
        // leaves it empty.
        saveDto.items.clear();
        saveDto.items.addAll(items);
    }

    /**
     * Adds item to existing set.
     *  @param item the item
     */
    public void addItem(WorkScheduleItemSaveRequest item) {
        saveDto.items.add(item);
    }


    /**
     * Returns the internal list itself, so changes made through it appear in the next toJson.
     */
    public List<WorkScheduleItemSaveRequest> getSaveDto() {
        return saveDto.items;
    }


    public String toJson() {
        Gson serializer = new Gson();
        return serializer.toJson(saveDto);
    }

    public HttpEntity toJsonEntity() {
        try {
            // Java always supports UTF-8, so the catch only turns the checked exception into an
            // unchecked one.
            return new ByteArrayEntity(toJson().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static Integer convertTypeToStatus(WorkScheduleType.SCHEDULE_TYPES type) {
        return null;
    }

    private class SaveDTO {

        List<WorkScheduleItemSaveRequest> items = new LinkedList<>();

    }
}
