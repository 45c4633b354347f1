// Stand-in for the Payday API server (the real one cannot be had): what a department manager calls:
// employees of a department, requests for payroll, approval of registrations and the duty
// schedule of a day with its wishes, offers and approvals.
package com.galsarix.payday.apistub;

import com.galsarix.payday.api.dto.messages.MessageTypeResponse;
import com.galsarix.payday.apistub.Router.Call;
import com.galsarix.payday.apistub.Router.Fail;
import com.galsarix.payday.apistub.State.Dept;
import com.galsarix.payday.apistub.State.Emp;
import com.galsarix.payday.apistub.State.Item;
import com.galsarix.payday.apistub.State.Msg;
import com.galsarix.payday.apistub.State.Reg;
import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class ManagerApi {

	static void register(Router r, State s) {
		r.add("GET", "/department/{id}/employees", c -> {
			Dept d = s.deptById(c.id("id"));
			if (d == null) {
				throw new Fail(404, "No department " + c.p("id"));
			}
			s.checkManages(c.user, d.departmentCode);
			return s.employees.stream().filter(e -> e.departmentCode.equalsIgnoreCase(d.departmentCode)).collect(Collectors.toList());
		});
		r.add("POST", "/request/{user}", ManagerApi::request);
		r.add("GET", "/registration/{user}/approval/{dept}/{from}/{to}", c -> awaiting(c).stream()
				.map(g -> s.reg(g, true)).collect(Collectors.toList()));
		r.add("PUT", "/registration/{user}/{id}/approve", c -> {
			Reg g = s.reg(c.id("id"));
			s.checkManages(c.user, g.departmentCode);
			approve(g);
			return s.reg(g, false);
		});
		r.add("PUT", "/registration/{user}/approveall/{dept}/{from}/{to}/{minutes}", c -> {
			int limit = Integer.parseInt(c.p("minutes"));
			List<Reg> approved = awaiting(c).stream().filter(g -> limit <= 0 || regular(s, g, limit)).collect(Collectors.toList());
			approved.forEach(ManagerApi::approve);
			return approved.stream().map(g -> s.reg(g, false)).collect(Collectors.toList());
		});
		r.add("PUT", "/workschedule/{user}/approveasmanager", c -> {
			Long id = c.num("itemId");
			Item i = s.workSchedule.stream().filter(x -> id != null && x.id == id).findFirst().orElse(null);
			if (i == null) {
				return State.obj("errorMessage", "No work schedule item " + id);
			}
			s.checkManages(c.user, i.departmentCode);
			Set<String> w = State.words(i.status);
			w.remove("awaitingManager");
			if (!w.contains("canwork") && !w.contains("cantwork")) {
				w.add("approved");
			}
			i.status = String.join(",", w);
			return State.obj("item", State.item(i), "updateDateTime", State.now());
		});
		r.add("GET", "/workschedule/{user}/day/{dept}/{date}", ManagerApi::day);
		r.add("GET", "/workschedule/{user}/{id}/getemployeesforoffer", c -> {
			Item i = s.item(c.id("id"));
			s.checkManages(c.user, i.departmentCode);
			return State.obj("items", i.bidders.stream().map(s::emp)
					.map(e -> State.obj("name", State.fullName(e), "username", e.userName)).collect(Collectors.toList()));
		});
	}

	private static List<Reg> awaiting(Call c) {
		Dept d = c.state.dept(c.p("dept"));
		if (d == null) {
			throw new Fail(404, "No department " + c.p("dept"));
		}
		c.state.checkManages(c.user, d.departmentCode);
		LocalDate from = State.date(c.p("from")), to = State.date(c.p("to"));
		return c.state.registrations.stream()
				.filter(g -> g.departmentCode.equalsIgnoreCase(d.departmentCode) && !g.status.isApproved && !g.isPartial
						&& !g.date.isBefore(from) && !g.date.isAfter(to))
				.sorted((a, b) -> b.createdDate.compareTo(a.createdDate)).collect(Collectors.toList());
	}

	private static void approve(Reg g) {
		g.status.isApproved = true;
		g.status.done = true;
	}

	/** Start or end within the given minutes of the planned shift, as the app's own filter has it. */
	private static boolean regular(State s, Reg g, int limit) {
		Item plan = s.planOf(g);
		return plan != null && (g.start != null && Math.abs(State.minutes(g.start) - State.minutes(plan.start)) <= limit
				|| g.end != null && Math.abs(State.minutes(g.end) - State.minutes(plan.end)) <= limit);
	}

	/** Rows for the department's employees and anyone working there that day, open duties apart. */
	private static Object day(Call c) {
		State s = c.state;
		Dept d = s.dept(c.p("dept"));
		if (d == null) {
			throw new Fail(404, "No department " + c.p("dept"));
		}
		s.checkManages(c.user, d.departmentCode);
		LocalDate day = State.date(c.p("date"));
		List<Item> items = s.workSchedule.stream().filter(i -> i.when.equals(day)).collect(Collectors.toList());
		List<Item> here = items.stream().filter(i -> d.departmentCode.equalsIgnoreCase(i.departmentCode)).collect(Collectors.toList());
		List<Map<String, Object>> rows = s.employees.stream()
				.filter(e -> e.departmentCode.equalsIgnoreCase(d.departmentCode) || here.stream().anyMatch(i -> e.userName.equals(i.userName)))
				.map(e -> State.obj("employeeId", e.id, "fullName", State.fullName(e), "userName", e.userName, "hourlyRate", e.hourlyRate,
						"fields", Collections.singletonList(State.obj("items", items.stream().filter(i -> e.userName.equals(i.userName))
								.map(State::item).collect(Collectors.toList())))))
				.collect(Collectors.toList());
		List<Item> shifts = here.stream().filter(i -> !State.isWish(State.words(i.status))).collect(Collectors.toList());
		return State.obj("openingTime", d.openingTime, "closingTime", d.closingTime,
				"startTime", shifts.stream().map(i -> i.start).min(String::compareTo).orElse(d.openingTime),
				"endTime", shifts.stream().map(i -> i.end).max(String::compareTo).orElse(d.closingTime),
				"openShifts", here.stream().filter(i -> i.userName == null).map(State::item).collect(Collectors.toList()),
				"employees", rows);
	}

	/** A request about an employee becomes a message from the manager to the payroll staff. */
	private static Object request(Call c) {
		State s = c.state;
		Emp about = s.emp(c.str("userName"));
		MessageTypeResponse type = s.messageTypes.stream().filter(t -> t.isSystemMessageType).findFirst().orElse(null);
		if (about == null || type == null) {
			throw new Fail(400, "Unknown employee " + c.str("userName"));
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
			if (!e.getValue().isJsonNull()) {
				body.append(e.getKey()).append(": ").append(e.getValue().getAsString()).append("<br/>");
			}
		}
		Msg m = s.newMessage(c.user, type, c.str("termstype") + ": " + State.fullName(about), body.toString());
		m.isPayDayMessage = true;
		s.employees.stream().filter(e -> "SalaryCompanyEmployee".equals(e.role)).forEach(e -> s.addReceiver(m, e, true));
		return s.msg(m, c.user);
	}
}
