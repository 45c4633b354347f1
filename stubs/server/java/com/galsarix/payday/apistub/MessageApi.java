// Stand-in for the Payday API server (the real one cannot be had): messages with replies, read and
// approval state and attachments, message types and the bulletin board.
package com.galsarix.payday.apistub;

import com.galsarix.payday.api.dto.messageboard.MessageBoardResponse;
import com.galsarix.payday.api.dto.messages.MessageDocumentResponse;
import com.galsarix.payday.api.dto.messages.MessageTypeResponse;
import com.galsarix.payday.apistub.Router.Call;
import com.galsarix.payday.apistub.Router.Fail;
import com.galsarix.payday.apistub.Router.Raw;
import com.galsarix.payday.apistub.State.Doc;
import com.galsarix.payday.apistub.State.Emp;
import com.galsarix.payday.apistub.State.Msg;
import com.galsarix.payday.apistub.State.Rep;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.stream.Collectors;

final class MessageApi {

	static void register(Router r, State s) {
		r.add("GET", "/message/{user}", c -> {
			long take = c.q("take") == null ? Long.MAX_VALUE : Long.parseLong(c.q("take"));
			return State.obj("items", s.messages.stream().filter(m -> !m.deleted && s.sees(c.user, m))
					.sorted(Comparator.comparing((Msg m) -> m.sentDate).reversed()).limit(take)
					.map(m -> s.msg(m, c.user)).collect(Collectors.toList()));
		});
		r.add("GET", "/messagetype/{user}", c -> s.messageTypes);
		r.add("GET", "/bulletinboard/{user}", c -> {
			MessageBoardResponse res = new MessageBoardResponse();
			res.items = new ArrayList<>(s.bulletinBoard);
			res.items.sort(Comparator.comparing(p -> p.postedTime, Comparator.reverseOrder()));
			return res;
		});
		r.add("POST", "/message/{user}", MessageApi::send);
		r.add("POST", "/message/{user}/{id}/reply", c -> {
			Msg m = visible(c, c.id("id"));
			Rep p = new Rep();
			p.id = s.nextId();
			p.from = c.user.userName;
			p.sender = c.user;
			p.body = c.str("body");
			p.sentDate = State.now();
			p.isPayDayReply = "SalaryCompanyEmployee".equals(c.user.role);
			m.messageReplies.add(p);
			m.readBy.clear();
			m.readBy.add(c.user.userName);
			return s.msg(m, c.user);
		});
		r.add("PUT", "/message/{user}/{id}/viewmessage", c -> {
			Msg m = visible(c, c.id("id"));
			if (!m.readBy.contains(c.user.userName)) {
				m.readBy.add(c.user.userName);
			}
			return s.msg(m, c.user);
		});
		r.add("PUT", "/message/{user}/recieverapprovemessage/{id}", c -> {
			Msg m = visible(c, c.id("id"));
			if (!m.requireEmployeeApproval || m.sender == c.user) {
				throw new Fail(400, "This message is not for you to approve");
			}
			m.employeeApproved = true;
			return s.msg(m, c.user);
		});
		r.add("GET", "/messagedocument/{user}/{id}", c -> {
			MessageDocumentResponse res = new MessageDocumentResponse();
			res.items = new ArrayList<>(visible(c, c.id("id")).documents);
			return res;
		});
		r.add("GET", "/messagedocument/{user}/{id}/{doc}/download", c -> {
			long docId = c.id("doc");
			for (Doc d : visible(c, c.id("id")).documents) {
				if (d.id == docId && !d.deleted) {
					// the app decodes the download from Base64
					return new Raw(d.contentType, Base64.getEncoder().encode(d.content.getBytes(StandardCharsets.UTF_8)), d.fileName);
				}
			}
			throw new Fail(404, "No document " + docId);
		});
	}

	private static Msg visible(Call c, long id) {
		Msg m = c.state.msg(id);
		if (m.deleted || !c.state.sees(c.user, m)) {
			throw new Fail(404, "No message " + id);
		}
		return m;
	}

	/** The app sends no title, so the message type's name serves as one. */
	private static Object send(Call c) {
		State s = c.state;
		MessageTypeResponse type = s.messageType(c.num("messageTypeId"));
		JsonArray receivers = c.arr("receivers");
		String body = c.str("body");
		if (type == null || receivers == null || receivers.size() == 0 || body == null || body.isEmpty()) {
			throw new Fail(400, "A message needs a known type, at least one receiver and a text");
		}
		Msg m = s.newMessage(c.user, type, type.name, body);
		for (JsonElement el : receivers) {
			JsonObject o = el.getAsJsonObject();
			Emp e = s.empById(State.num(o, "employeeId"));
			if (e == null) {
				s.messages.remove(m);
				throw new Fail(400, "Unknown receiver " + State.str(o, "employeeId"));
			}
			s.addReceiver(m, e, "true".equals(State.str(o, "originalReciever")));
		}
		return s.msg(m, c.user);
	}
}
