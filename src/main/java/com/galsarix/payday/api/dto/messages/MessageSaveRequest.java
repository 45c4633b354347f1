/*
 * Collects a new or edited message through setters and turns it into a UTF-8 JSON byte entity for
 * the save request. convertToJson writes the id only when one was set, the receivers as a list of
 * small maps, the body and the message type id. formatReceivers flattens each MessageReciever into
 * one of those maps.
 */
package com.galsarix.payday.api.dto.messages;

import com.google.gson.GsonBuilder;
import com.galsarix.payday.model.messages.MessageReciever;
import com.galsarix.payday.utils.Logger;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSaveRequest {
	private Long id;
	private String title;
	private String body;
	private long messageTypeId;
	private List<MessageReciever> recievers = new ArrayList<MessageReciever>();

	public void setId(long id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setMessageTypeId(long messageTypeId) {
		this.messageTypeId = messageTypeId;
	}

	/**
	 * Replaces the list; if this is never called, the default empty list produces "receivers":[].
	 */
	public void setRecievers(List<MessageReciever> recievers) {
		this.recievers = recievers;
	}

	public ByteArrayEntity convertToJson() {
		Map<String, Object> map = new HashMap<String, Object>();
		// id stays null until setId is called, so a new message leaves out the id key entirely
		// rather than sending null.
		if (id != null) {
			map.put("id", id);
		}

		// The JSON key is spelled "receivers", while the Java field is recievers.
		map.put("receivers", formatReceivers());
		map.put("body", body);
		map.put("messageTypeId", messageTypeId);
		// serializeNulls means a null body is sent as "body":null.
		String json = new GsonBuilder().serializeNulls().create().toJson(map);
		Logger.debug("Json of new message:" + json);
		try {
			return new ByteArrayEntity(json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Each map holds originalReciever and employeeId, plus id only when the receiver already has
	 * one. getEmployee() must be non-null, since its id is read.
	 */
	private List<Map<String, Object>> formatReceivers() {
		List<Map<String, Object>> receivers = new ArrayList<Map<String, Object>>();
		for (MessageReciever messageReciever : recievers) {
			{
				Map<String, Object> map = new HashMap<String, Object>(3);

				map.put("originalReciever", messageReciever.isOriginalReciever());
				if (messageReciever.getId() != null) {
					map.put("id", messageReciever.getId());
				}
				map.put("employeeId", messageReciever.getEmployee().getId());
				receivers.add(map);
			}
		}
		return receivers;
	}

}
