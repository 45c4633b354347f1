// Stand-in for the Payday API server (the real one cannot be had): registration types and the
// signed-in employee's registrations (list, history, add for several dates, edit, delete).
package com.galsarix.payday.apistub;

import com.galsarix.payday.api.dto.registrations.RegistrationStatusResponse;
import com.galsarix.payday.apistub.Router.Call;
import com.galsarix.payday.apistub.Router.Fail;
import com.galsarix.payday.apistub.State.Dept;
import com.galsarix.payday.apistub.State.Reg;
import com.galsarix.payday.apistub.State.RegType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

final class RegistrationApi {

	static void register(Router r, State s) {
		r.add("GET", "/registrationtype/{user}", c -> s.registrationTypes.stream().map(State::regType).collect(Collectors.toList()));
		r.add("GET", "/registration/{user}", c -> mine(c, LocalDate.MIN, LocalDate.MAX));
		r.add("GET", "/registration/{user}/history/{from}/{to}", c -> mine(c, State.date(c.p("from")), State.date(c.p("to"))));
		r.add("POST", "/registration/{user}", RegistrationApi::save);
		r.add("DELETE", "/registration/{user}/{id}", c -> {
			Reg g = s.reg(c.id("id"));
			if (!g.userName.equalsIgnoreCase(c.user.userName)) {
				s.checkManages(c.user, g.departmentCode);
			}
			s.registrations.remove(g);
			return s.reg(g, false);
		});
	}

	private static List<JsonObject> mine(Call c, LocalDate from, LocalDate to) {
		return c.state.registrations.stream()
				.filter(g -> g.userName.equalsIgnoreCase(c.user.userName) && !g.date.isBefore(from) && !g.date.isAfter(to))
				.sorted(Comparator.comparing((Reg g) -> g.date).reversed())
				.map(g -> c.state.reg(g, false)).collect(Collectors.toList());
	}

	/** With a known registrationId the registration is changed, otherwise one is added per date. */
	private static Object save(Call c) {
		State s = c.state;
		RegType type = s.regTypeById(c.num("registrationTypeId"));
		Dept dept = s.deptById(c.num("departmentId"));
		if (type == null || dept == null) {
			throw new Fail(400, "Unknown registration type or department");
		}
		List<LocalDate> dates = new ArrayList<>();
		JsonArray sent = c.arr("dates");
		if (sent != null) {
			for (JsonElement d : sent) {
				dates.add(State.date(d.getAsString()));
			}
		}
		if (dates.isEmpty()) {
			dates.add(LocalDate.now());
		}
		List<JsonObject> out = new ArrayList<>();
		Long id = c.num("registrationId");
		if (id != null) {
			Reg g = s.reg(id);
			if (!g.userName.equalsIgnoreCase(c.user.userName)) {
				s.checkManages(c.user, g.departmentCode);
			}
			fill(c, g, type, dept, dates.get(0));
			out.add(s.reg(g, false));
			return out;
		}
		for (LocalDate day : dates) {
			Reg g = new Reg();
			g.id = s.nextId();
			g.userName = c.user.userName;
			g.employee = c.user;
			g.createdDate = State.now();
			fill(c, g, type, dept, day);
			s.registrations.add(g);
			out.add(s.reg(g, false));
		}
		return out;
	}

	private static void fill(Call c, Reg g, RegType type, Dept dept, LocalDate day) {
		g.type = type;
		g.typeCode = type.registrationTypeCode;
		g.department = dept;
		g.departmentCode = dept.departmentCode;
		g.date = day;
		g.start = State.time(c.str("startTime"));
		g.end = State.time(c.str("endTime"));
		g.breakMinutes = State.minutes(State.time(c.str("breakTime")));
		g.adjustmentMinutes = State.minutes(State.time(c.str("workTimeAdjustment")));
		g.note = c.str("note");
		g.comment = c.str("comment");
		g.caseNumber = c.str("caseNumber");
		String unit = c.str("unit");
		g.units = unit == null || unit.isEmpty() ? 0 : Float.parseFloat(unit);
		g.isPartial = "true".equalsIgnoreCase(c.str("isPartial")) && g.end == null;
		g.status = new RegistrationStatusResponse();
		g.status.partial = g.isPartial;
		g.status.done = !g.isPartial;
		g.finishedDate = g.isPartial ? null : State.now();
	}
}
