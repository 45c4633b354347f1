// Stand-in for the Payday API server (the real one cannot be had): daily key figures per department,
// computed from the sales registrations and the duty schedule of each day.
package com.galsarix.payday.apistub;

import com.galsarix.payday.api.dto.statistics.DddDepartmentInfoResponse;
import com.galsarix.payday.api.dto.statistics.DddResponse;
import com.galsarix.payday.api.dto.statistics.KeyFiguresResponse;
import com.galsarix.payday.apistub.Router.Call;
import com.galsarix.payday.apistub.Router.Fail;
import com.galsarix.payday.apistub.State.Dept;
import com.galsarix.payday.apistub.State.Reg;
import com.galsarix.payday.apistub.State.RegType;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

final class StatisticsApi {

	private static final float VAT = 1.25f;

	static void register(Router r, State s) {
		r.add("GET", "/ddd/{user}/data/{org}/{departments}/{from}/{to}", StatisticsApi::figures);
	}

	private static Object figures(Call c) {
		State s = c.state;
		s.checkOrganization(c.p("org"));
		LocalDate from = State.date(c.p("from")), to = State.date(c.p("to"));
		DddResponse res = new DddResponse();
		res.departments = new ArrayList<>();
		for (String id : c.p("departments").split(",")) {
			Dept d = s.deptById(Long.valueOf(id.trim()));
			if (d == null || !s.departmentsOf(c.user).contains(d)) {
				throw new Fail(404, "No department " + id);
			}
			DddDepartmentInfoResponse info = new DddDepartmentInfoResponse();
			info.department = d;
			info.departmentId = (int) d.id;
			info.clientId = s.organization.id.intValue();
			info.keyFigures = new ArrayList<>();
			for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
				info.keyFigures.add(day(s, d, day));
			}
			res.departments.add(info);
		}
		return res;
	}

	private static KeyFiguresResponse day(State s, Dept d, LocalDate day) {
		List<Reg> sales = s.registrations.stream().filter(g -> g.date.equals(day) && g.departmentCode.equalsIgnoreCase(d.departmentCode)
				&& ((RegType) g.type).countsAsSales).collect(Collectors.toList());
		float total = 0;
		for (Reg g : sales) {
			total += g.units;
		}
		KeyFiguresResponse k = new KeyFiguresResponse();
		k.date = State.dt(day, null);
		k.budgetValue = d.budgetPerDay;
		k.totalSales = total;
		k.grossTurnover = total * VAT;
		k.lastYearTotalSales = d.lastYearSalesPerDay;
		k.lastYearGrossTurnover = d.lastYearSalesPerDay * VAT;
		k.numberOfCustomers = sales.size();
		k.basketsize = sales.isEmpty() ? null : total / sales.size();
		k.numberOfPeople = (int) s.workSchedule.stream().filter(i -> i.when.equals(day) && i.userName != null
				&& d.departmentCode.equalsIgnoreCase(i.departmentCode) && !State.isWish(State.words(i.status)))
				.map(i -> i.userName).distinct().count();
		return k;
	}
}
