// Stand-in for the Payday API server (the real one cannot be had): the work plan (list, save,
// approve, shift replacement, delete) and open duties with bids.
package com.galsarix.payday.apistub;

import com.galsarix.payday.api.dto.openduties.WorkScheduleItemOnOfferDTO;
import com.galsarix.payday.api.dto.workplan.WorkScheduleCreatedResponse;
import com.galsarix.payday.apistub.Router.Call;
import com.galsarix.payday.apistub.Router.Fail;
import com.galsarix.payday.apistub.State.Emp;
import com.galsarix.payday.apistub.State.Item;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

final class WorkScheduleApi {

	static void register(Router r, State s) {
		r.add("GET", "/workschedule/{user}/onofferworkplanitems", c -> s.workSchedule.stream()
				.filter(i -> onOffer(i) && !c.user.userName.equalsIgnoreCase(i.userName) && !i.when.isBefore(LocalDate.now())
						&& s.departmentsOf(c.user).contains(s.dept(i.departmentCode)))
				.sorted(Comparator.comparing((Item i) -> i.when).thenComparing(i -> i.start))
				.map(i -> offer(s, i, c.user)).collect(Collectors.toList()));
		r.add("POST", "/workschedule/{user}/onofferworkplanitems", c -> {
			Item i = s.item(Long.parseLong(c.q("workScheduleItemId")));
			if (!onOffer(i)) {
				throw new Fail(409, "Work schedule item " + i.id + " is not on offer");
			}
			i.bidders.remove(c.user.userName);
			if ("true".equalsIgnoreCase(c.q("isChecked"))) {
				i.bidders.add(c.user.userName);
			}
			return offer(s, i, c.user);
		});
		r.add("GET", "/workschedule/{user}", WorkScheduleApi::plan);
		r.add("POST", "/workschedule/{user}", WorkScheduleApi::save);
		r.add("DELETE", "/workschedule/{user}/{id}", c -> {
			Item i = own(c);
			s.workSchedule.remove(i);
			return State.item(i);
		});
		r.add("PUT", "/workschedule/{user}/{id}/approve", c -> {
			Item i = own(c);
			Set<String> w = State.words(i.status);
			if (!w.remove("awaitingEmployee")) {
				throw new Fail(409, "Work schedule item " + i.id + " is not awaiting your approval");
			}
			w.add("approved");
			i.status = String.join(",", w);
			return State.item(i);
		});
		r.add("PUT", "/workschedule/{user}/{id}/shiftreplacement", c -> {
			Item i = own(c);
			Set<String> w = State.words(i.status);
			w.add("shiftReplacement");
			w.add("onOffer");
			i.status = String.join(",", w);
			return State.item(i);
		});
	}

	static boolean onOffer(Item i) {
		return State.words(i.status).contains("onOffer");
	}

	private static Item own(Call c) {
		Item i = c.state.item(c.id("id"));
		if (!c.user.userName.equalsIgnoreCase(i.userName) && !c.state.manages(c.user, i.departmentCode)) {
			throw new Fail(403, "Work schedule item " + i.id + " is not yours");
		}
		return i;
	}

	private static JsonObject offer(State s, Item i, Emp viewer) {
		WorkScheduleItemOnOfferDTO d = new WorkScheduleItemOnOfferDTO();
		d.id = (int) i.id;
		Emp owner = i.userName == null ? null : s.emp(i.userName);
		d.employeeId = owner == null ? null : owner.id.intValue();
		d.userName = i.userName;
		d.date = State.dt(i.when, null);
		d.note = i.note;
		d.hasBreak = State.minutes(i.pause) > 0;
		d.departmentCode = i.departmentCode;
		d.isChecked = i.bidders.contains(viewer.userName);
		JsonObject o = State.tree(d);
		o.addProperty("startTime", i.start + ":00");
		o.addProperty("endTime", i.end + ":00");
		o.addProperty("break", i.pause + ":00");
		return o;
	}

	/** The user's plan from the Monday a week ago onwards. */
	private static Object plan(Call c) {
		LocalDate from = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1);
		List<Item> items = c.state.workSchedule.stream()
				.filter(i -> c.user.userName.equalsIgnoreCase(i.userName) && !i.when.isBefore(from))
				.sorted(Comparator.comparing((Item i) -> i.when).thenComparing(i -> i.start)).collect(Collectors.toList());
		LocalDate to = items.isEmpty() ? from.plusDays(13) : items.get(items.size() - 1).when;
		return State.obj("week", String.valueOf(LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)),
				"periodText", from + " - " + to,
				"items", items.stream().map(State::item).collect(Collectors.toList()));
	}

	/**
	 * Items with an id are changed (or removed with "action":"delete"), the others are added.
	 * userName names the owner: absent keeps it (or means the caller for a new item), "Open"
	 * makes an open duty. A new item for someone else that matches a duty on offer takes it over.
	 */
	private static Object save(Call c) {
		State s = c.state;
		String owner = c.str("userName");
		if (owner != null && !"Open".equalsIgnoreCase(owner) && s.emp(owner) == null) {
			throw new Fail(400, "Unknown user " + owner);
		}
		JsonArray items = c.arr("items");
		if (items == null) {
			throw new Fail(400, "No items");
		}
		List<Long> ids = new ArrayList<>();
		for (JsonElement el : items) {
			JsonObject o = el.getAsJsonObject();
			Long id = State.num(o, "id");
			Item i = id == null ? null : s.item(id);
			if (i != null && !c.user.userName.equalsIgnoreCase(i.userName) && !s.manages(c.user, i.departmentCode)) {
				throw new Fail(403, "Work schedule item " + i.id + " is not yours");
			}
			if ("delete".equalsIgnoreCase(State.str(o, "action"))) {
				s.workSchedule.remove(i);
				continue;
			}
			boolean created = i == null;
			if (created) {
				i = new Item();
				i.id = s.nextId();
				i.userName = c.user.userName;
				i.when = LocalDate.now();
			}
			boolean wasOpen = !created && i.userName == null;
			if (owner != null) {
				i.userName = "Open".equalsIgnoreCase(owner) ? null : s.emp(owner).userName;
			}
			if (State.str(o, "date") != null) {
				i.when = State.date(State.str(o, "date"));
			}
			i.start = or(State.time(State.str(o, "startTime")), i.start);
			i.end = or(State.time(State.str(o, "endTime")), i.end);
			i.pause = or(State.time(State.str(o, "break")), i.pause);
			if (State.str(o, "status") != null) {
				i.status = String.join(",", State.words(State.str(o, "status")));
			}
			if (created) {
				create(c, i);
			} else if (wasOpen && i.userName != null) {
				Set<String> w = State.words(i.status);
				assign(w, i, c.user);
				i.status = String.join(",", w);
			}
			ids.add(i.id);
		}
		WorkScheduleCreatedResponse res = new WorkScheduleCreatedResponse();
		res.newIds = ids;
		return res;
	}

	private static void create(Call c, Item i) {
		State s = c.state;
		Set<String> w = State.words(i.status);
		Item taken = null;
		if (i.userName == null) {
			w.clear();
			w.add("onOffer");
		} else if (!State.isWish(w)) {
			for (Item x : s.workSchedule) {
				if (onOffer(x) && x.when.equals(i.when) && x.start.equals(i.start) && x.end.equals(i.end)) {
					taken = x;
				}
			}
			assign(w, i, c.user);
		}
		i.status = String.join(",", w);
		i.departmentCode = taken != null ? taken.departmentCode
				: i.userName == null ? c.user.departmentCode : s.emp(i.userName).departmentCode;
		if (taken != null) {
			i.note = taken.note;
			s.workSchedule.remove(taken);
		}
		s.workSchedule.add(i);
	}

	/** A duty given to someone: no longer on offer, and awaiting the employee unless self-assigned. */
	private static void assign(Set<String> w, Item i, Emp actor) {
		w.remove("onOffer");
		w.remove("shiftReplacement");
		w.add("assigned");
		if (!i.userName.equals(actor.userName)) {
			w.add("awaitingEmployee");
		}
	}

	private static String or(String value, String fallback) {
		return value != null ? value : fallback;
	}
}
