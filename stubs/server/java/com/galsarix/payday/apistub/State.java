// Stand-in for the Payday API server (the real one cannot be had): the in-memory data, loaded from
// seed.json, and the JSON and date helpers the areas share. The seed classes extend the app's DTOs;
// their own fields are seed or internal data and are never written to an answer.
package com.galsarix.payday.apistub;

import com.galsarix.payday.api.dto.DepartmentResponse;
import com.galsarix.payday.api.dto.EmployeeResponse;
import com.galsarix.payday.api.dto.OrganizationResponse;
import com.galsarix.payday.api.dto.messageboard.MessageBoardDto;
import com.galsarix.payday.api.dto.messages.MessageDocumentItemResponse;
import com.galsarix.payday.api.dto.messages.MessageItemResponse;
import com.galsarix.payday.api.dto.messages.MessageRecieverResponse;
import com.galsarix.payday.api.dto.messages.MessageReplyResponse;
import com.galsarix.payday.api.dto.messages.MessageTypeResponse;
import com.galsarix.payday.api.dto.registrations.RegistrationResponse;
import com.galsarix.payday.api.dto.registrations.RegistrationStatusResponse;
import com.galsarix.payday.api.dto.registrations.registrationtypes.RegistrationTypeResponse;
import com.galsarix.payday.api.dto.workplan.WorkScheduleItemResponse;
import com.galsarix.payday.apistub.Router.Fail;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class State {

	static class Dept extends DepartmentResponse {
		String openingTime, closingTime;
		float budgetPerDay, lastYearSalesPerDay;
	}

	static class Emp extends EmployeeResponse {
		String password, role, departmentCode;
		List<String> manages = new ArrayList<>();
		float hourlyRate;
	}

	static class RegType extends RegistrationTypeResponse {
		int defaultBreakMinutes;
		boolean countsAsSales;
	}

	static class Reg extends RegistrationResponse {
		String userName, typeCode, departmentCode, start, end;
		int dayOffset, breakMinutes, adjustmentMinutes;
		transient LocalDate date;
	}

	static class Item extends WorkScheduleItemResponse {
		String userName, start = "00:00", end = "00:00", pause = "00:00";
		int dayOffset;
		List<String> bidders = new ArrayList<>();
		transient LocalDate when;
	}

	static class Msg extends MessageItemResponse {
		String from;
		List<String> to = new ArrayList<>();
		long typeId;
		int hoursAgo;
		List<String> readBy = new ArrayList<>();
		List<Rep> replies = new ArrayList<>();
		List<Doc> documents = new ArrayList<>();
	}

	static class Rep extends MessageReplyResponse {
		String from;
		int hoursAgo;
	}

	static class Doc extends MessageDocumentItemResponse {
		String from, content;
	}

	static class Post extends MessageBoardDto {
		String from;
		int hoursAgo;
	}

	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static final String[] STATUS_CODES = {"canwork", "cantwork", "vacation", "vacationExtra", "vacationLeave",
			"vacationOther", "awaitingManager", "awaitingEmployee", "approved"};

	/** Writes answers; the stand-in's own fields stay out of them. */
	static final Gson OUT = new GsonBuilder().disableHtmlEscaping().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return f.getDeclaringClass().getName().startsWith(State.class.getPackage().getName() + ".");
		}

		@Override
		public boolean shouldSkipClass(Class<?> c) {
			return false;
		}
	}).create();

	OrganizationResponse organization;
	List<Dept> departments = new ArrayList<>();
	List<Emp> employees = new ArrayList<>();
	List<RegType> registrationTypes = new ArrayList<>();
	List<Reg> registrations = new ArrayList<>();
	List<MessageTypeResponse> messageTypes = new ArrayList<>();
	List<Msg> messages = new ArrayList<>();
	List<Post> bulletinBoard = new ArrayList<>();
	List<Item> workSchedule = new ArrayList<>();
	transient Map<String, String> sessions = new ConcurrentHashMap<>();
	transient long nextId = 10000;

	static State load(Path seed) throws IOException {
		State s;
		try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			s = new Gson().fromJson(in, State.class);
		}
		s.link();
		return s;
	}

	/** Resolves the seed's references and turns its offsets into dates around today. */
	private void link() {
		LocalDate today = LocalDate.now();
		LocalDateTime now = LocalDateTime.now().withNano(0);
		for (Dept d : departments) {
			d.organization = organization;
		}
		for (Emp e : employees) {
			e.department = dept(e.departmentCode);
			e.departmentDescription = e.department.description;
			e.externalDepartmentManagerFor = new ArrayList<>();
			for (String code : e.manages) {
				if (!code.equalsIgnoreCase(e.departmentCode)) {
					e.externalDepartmentManagerFor.add(dept(code));
				}
			}
		}
		for (Reg r : registrations) {
			r.date = today.plusDays(r.dayOffset);
			r.employee = emp(r.userName);
			r.type = regType(r.typeCode);
			r.department = dept(r.departmentCode);
			r.createdDate = dt(r.date, r.start);
			if (r.status == null) {
				r.status = new RegistrationStatusResponse();
				r.status.done = !r.isPartial;
			}
		}
		for (Item i : workSchedule) {
			i.when = today.plusDays(i.dayOffset);
		}
		for (Msg m : messages) {
			m.sentDate = now.minusHours(m.hoursAgo).format(DT);
			m.sender = m.from == null ? null : emp(m.from);
			m.messageType = messageType(m.typeId);
			m.recievers = new ArrayList<>();
			for (String to : m.to) {
				addReceiver(m, emp(to), true);
			}
			for (Rep r : m.replies) {
				r.sender = emp(r.from);
				r.sentDate = now.minusHours(r.hoursAgo).format(DT);
			}
			m.messageReplies = new ArrayList<>(m.replies);
			for (Doc d : m.documents) {
				d.employee = d.from == null ? null : emp(d.from);
				d.uploadedDate = m.sentDate;
			}
			m.countMessageDocuments = m.documents.size();
		}
		for (Post p : bulletinBoard) {
			p.postedBy = emp(p.from);
			p.postedTime = now.minusHours(p.hoursAgo).format(DT);
		}
	}

	long nextId() {
		return nextId++;
	}

	Emp userOf(String session) {
		String name = session == null ? null : sessions.get(session);
		return name == null ? null : emp(name);
	}

	Emp emp(String userName) {
		for (Emp e : employees) {
			if (e.userName.equalsIgnoreCase(userName)) {
				return e;
			}
		}
		return null;
	}

	Emp empById(Long id) {
		for (Emp e : employees) {
			if (e.id.equals(id)) {
				return e;
			}
		}
		return null;
	}

	Dept dept(String code) {
		for (Dept d : departments) {
			if (d.departmentCode.equalsIgnoreCase(code)) {
				return d;
			}
		}
		return null;
	}

	Dept deptById(Long id) {
		for (Dept d : departments) {
			if (id != null && d.id == id) {
				return d;
			}
		}
		return null;
	}

	RegType regType(String code) {
		for (RegType t : registrationTypes) {
			if (t.registrationTypeCode.equalsIgnoreCase(code)) {
				return t;
			}
		}
		return null;
	}

	RegType regTypeById(Long id) {
		for (RegType t : registrationTypes) {
			if (id != null && t.id == id) {
				return t;
			}
		}
		return null;
	}

	MessageTypeResponse messageType(Long id) {
		for (MessageTypeResponse t : messageTypes) {
			if (id != null && t.id == id) {
				return t;
			}
		}
		return null;
	}

	Reg reg(long id) {
		for (Reg r : registrations) {
			if (r.id == id) {
				return r;
			}
		}
		throw new Fail(404, "No registration " + id);
	}

	Item item(long id) {
		for (Item i : workSchedule) {
			if (i.id == id) {
				return i;
			}
		}
		throw new Fail(404, "No work schedule item " + id);
	}

	Msg msg(long id) {
		for (Msg m : messages) {
			if (m.id == id) {
				return m;
			}
		}
		throw new Fail(404, "No message " + id);
	}

	/** The departments a user may see: the own one and those managed. */
	List<Dept> departmentsOf(Emp e) {
		List<Dept> list = new ArrayList<>();
		for (String code : e.manages) {
			list.add(dept(code));
		}
		if (!list.contains(dept(e.departmentCode))) {
			list.add(0, dept(e.departmentCode));
		}
		return list;
	}

	boolean manages(Emp e, String departmentCode) {
		return "DepartmentManager".equals(e.role) && e.manages.stream().anyMatch(code -> code.equalsIgnoreCase(departmentCode));
	}

	void checkManages(Emp e, String departmentCode) {
		if (!manages(e, departmentCode)) {
			throw new Fail(403, e.userName + " does not manage " + departmentCode);
		}
	}

	void checkOrganization(String code) {
		if (!organization.organizationCode.equalsIgnoreCase(code)) {
			throw new Fail(404, "No organization " + code);
		}
	}

	static String fullName(Emp e) {
		return e.firstName + " " + e.lastName;
	}

	Msg newMessage(Emp from, MessageTypeResponse type, String title, String body) {
		Msg m = new Msg();
		m.id = nextId();
		m.from = from.userName;
		m.sender = from;
		m.messageType = type;
		m.typeId = type.id;
		m.title = title;
		m.body = body;
		m.sentDate = LocalDateTime.now().withNano(0).format(DT);
		m.requireEmployeeApproval = type.messageActionTypes != null && !type.messageActionTypes.isEmpty();
		m.recievers = new ArrayList<>();
		m.messageReplies = new ArrayList<>();
		m.readBy.add(from.userName);
		messages.add(m);
		return m;
	}

	void addReceiver(Msg m, Emp e, boolean original) {
		MessageRecieverResponse r = new MessageRecieverResponse();
		r.id = nextId();
		r.employee = e;
		r.originalReciever = original;
		r.dateAdded = m.sentDate;
		m.recievers.add(r);
	}

	boolean sees(Emp e, Msg m) {
		return e == m.sender || m.recievers.stream().anyMatch(r -> r.employee == e);
	}

	JsonObject msg(Msg m, Emp viewer) {
		JsonObject o = tree(m);
		boolean unread = !m.readBy.contains(viewer.userName);
		o.addProperty("isUnread", unread);
		o.addProperty("isNewMessage", unread);
		o.addProperty("countMessageDocuments", m.documents.size());
		return o;
	}

	static JsonObject regType(RegType t) {
		JsonObject o = tree(t);
		o.add("defaultBreakTime", duration(t.defaultBreakMinutes));
		return o;
	}

	/** The registration as the app reads it; withPlan adds the employee's planned shift of that day. */
	JsonObject reg(Reg r, boolean withPlan) {
		JsonObject o = tree(r);
		o.addProperty("startTime", dt(r.date, r.start));
		if (r.end != null) {
			LocalDate endDay = r.start != null && r.end.compareTo(r.start) < 0 ? r.date.plusDays(1) : r.date;
			o.addProperty("endTime", dt(endDay, r.end));
		}
		o.add("breakTime", duration(r.breakMinutes));
		o.add("worktimeAdjustment", duration(r.adjustmentMinutes));
		o.add("type", regType((RegType) r.type));
		Item plan = withPlan ? planOf(r) : null;
		if (plan != null) {
			o.add("workPlanItem", item(plan));
		}
		return o;
	}

	Item planOf(Reg r) {
		for (Item i : workSchedule) {
			if (r.userName.equalsIgnoreCase(i.userName) && i.when.equals(r.date) && !isWish(words(i.status))) {
				return i;
			}
		}
		return null;
	}

	static JsonObject item(Item i) {
		JsonObject o = tree(i);
		o.addProperty("date", dt(i.when, null));
		o.addProperty("day", i.when.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
		o.addProperty("week", String.valueOf(i.when.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)));
		o.addProperty("workingDepartmentCode", i.departmentCode);
		o.addProperty("hasNote", i.note != null && !i.note.isEmpty());
		o.addProperty("hasBreak", minutes(i.pause) > 0);
		o.addProperty("startTime", i.start + ":00");
		o.addProperty("endTime", i.end + ":00");
		o.addProperty("break", i.pause + ":00");
		return o;
	}

	static Set<String> words(String status) {
		Set<String> w = new LinkedHashSet<>();
		String s = status == null ? "" : status.trim();
		if (s.matches("\\d+")) {
			int code = Integer.parseInt(s);
			for (int bit = 0; bit < STATUS_CODES.length; bit++) {
				if ((code & (1 << bit)) != 0) {
					w.add(STATUS_CODES[bit]);
				}
			}
			return w;
		}
		for (String part : s.split("[,;\\s]+")) {
			if (!part.isEmpty()) {
				w.add(part);
			}
		}
		return w;
	}

	static boolean isWish(Set<String> w) {
		return w.contains("canwork") || w.contains("cantwork") || w.stream().anyMatch(x -> x.startsWith("vacation"));
	}

	static JsonObject tree(Object o) {
		return OUT.toJsonTree(o).getAsJsonObject();
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** A span of time in the object form the app reads as milliseconds. */
	static JsonObject duration(long minutes) {
		JsonObject value = new JsonObject();
		value.addProperty("totalMilliseconds", minutes * 60000);
		JsonObject o = new JsonObject();
		o.add("value", value);
		return o;
	}

	static String dt(LocalDate day, String hhmm) {
		return LocalDateTime.of(day, LocalTime.parse(hhmm == null ? "00:00" : hhmm)).format(DT);
	}

	static String now() {
		return LocalDateTime.now().withNano(0).format(DT);
	}

	/** Reads a date sent as yyyy-MM-dd[...], d.M.yyyy, d-M-yyyy, M/d/yyyy or epoch milliseconds. */
	static LocalDate date(String s) {
		if (s == null) {
			return null;
		}
		Matcher m = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(s);
		if (m.find()) {
			return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		}
		m = Pattern.compile("^(\\d{1,2})([./-])(\\d{1,2})\\2(\\d{4})").matcher(s);
		if (m.find()) {
			int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(3));
			boolean monthFirst = m.group(2).equals("/");
			return LocalDate.of(Integer.parseInt(m.group(4)), monthFirst ? a : b, monthFirst ? b : a);
		}
		if (s.matches("\\d{9,}")) {
			return Instant.ofEpochMilli(Long.parseLong(s)).atZone(ZoneId.systemDefault()).toLocalDate();
		}
		throw new Fail(400, "Unreadable date " + s);
	}

	/** Reads a time of day or a span as HH:mm, from "8:30", "08:30:00", a date-time or milliseconds. */
	static String time(String s) {
		if (s == null || s.isEmpty()) {
			return null;
		}
		if (s.matches("-?\\d+")) {
			long min = Math.abs(Long.parseLong(s)) / 60000;
			return String.format("%02d:%02d", min / 60 % 24, min % 60);
		}
		Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(s.contains("T") ? s.substring(s.indexOf('T')) : s);
		return m.find() ? String.format("%02d:%02d", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))) : null;
	}

	static int minutes(String hhmm) {
		return hhmm == null ? 0 : Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}

	/** A body value by key, without regard to the key's case; JSON null counts as absent. */
	static JsonElement get(JsonObject o, String key) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getKey().equalsIgnoreCase(key)) {
				return e.getValue().isJsonNull() ? null : e.getValue();
			}
		}
		return null;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = get(o, key);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	static Long num(JsonObject o, String key) {
		String s = str(o, key);
		try {
			return s == null || s.isEmpty() ? null : Long.valueOf(s.replaceAll("\\.0+$", ""));
		} catch (NumberFormatException e) {
			throw new Fail(400, key + " is not a number: " + s);
		}
	}
}
