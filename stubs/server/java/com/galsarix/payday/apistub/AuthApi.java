// Stand-in for the Payday API server (the real one cannot be had): sign-in, sessions, password
// reset, profile, departments, colleagues and the employee photo.
package com.galsarix.payday.apistub;

import com.galsarix.payday.api.dto.ErrorMessage;
import com.galsarix.payday.api.dto.LoginResponse;
import com.galsarix.payday.apistub.Router.Call;
import com.galsarix.payday.apistub.Router.Fail;
import com.galsarix.payday.apistub.Router.Raw;
import com.galsarix.payday.apistub.State.Emp;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

final class AuthApi {

	static void register(Router r, State s) {
		r.open("POST", "/authentication", AuthApi::login);
		r.open("POST", "/authentication/resetpassword", AuthApi::resetPassword);
		r.add("GET", "/authentication/{user}", c -> {
			if (!c.user.userName.equalsIgnoreCase(c.p("user"))) {
				throw new Fail(401, "Session belongs to another user");
			}
			return answer(c.user, c.session);
		});
		r.add("GET", "/profile/{user}", c -> c.user);
		r.add("GET", "/department/{user}/byaccess/{org}", c -> {
			s.checkOrganization(c.p("org"));
			return s.departmentsOf(c.user);
		});
		r.add("GET", "/colleague/{user}", c -> {
			int skip = c.q("skip") == null ? 0 : Integer.parseInt(c.q("skip"));
			long take = c.q("take") == null ? Long.MAX_VALUE : Long.parseLong(c.q("take"));
			return s.employees.stream().filter(e -> e != c.user)
					.sorted(Comparator.comparing((Emp e) -> e.lastName).thenComparing(e -> e.firstName))
					.skip(skip).limit(take).collect(Collectors.toList());
		});
		r.open("GET", "/employee/{id}/photo", c -> photo(s.empById(c.id("id"))));
	}

	/** Wrong credentials are answered with verified=false; missing ones are refused with 401. */
	private static Object login(Call c) {
		String name = c.str("userName"), password = c.str("password");
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
			throw new Fail(401, "User name and password are required");
		}
		Emp e = c.state.emp(name);
		if (e == null || !e.password.equals(password)) {
			LoginResponse no = new LoginResponse();
			no.verified = false;
			return no;
		}
		String session = UUID.randomUUID().toString();
		c.state.sessions.put(session, e.userName);
		return answer(e, session);
	}

	private static LoginResponse answer(Emp e, String session) {
		LoginResponse res = new LoginResponse();
		res.sessionId = session;
		res.role = e.role;
		res.verified = true;
		return res;
	}

	/** The birthday comes as day, month and year run together without padding, as in "531990". */
	private static Object resetPassword(Call c) {
		Emp e = c.state.emp(c.str("userName"));
		if (e == null) {
			throw new Fail(401, "User not found");
		}
		LocalDate born = LocalDate.parse(e.birthday.substring(0, 10));
		ErrorMessage res = new ErrorMessage();
		if (!("" + born.getDayOfMonth() + born.getMonthValue() + born.getYear()).equals(c.str("birthday"))) {
			res.error = "InvalidBirthday";
			res.message = "The birthday does not match the one we have for " + e.userName + ".";
			return res;
		}
		// No mail is sent. The answer only names the address that was chosen: 0 or no value means
		// the work email, 1 means the private one, and any other value names no address.
		Long to = c.num("emailTo");
		String where = to == null || to == 0 ? e.workEmail : to == 1 ? e.privateEmail : null;
		res.message = where == null ? "Payday will contact you about your new password."
				: "Instructions for a new password were sent to " + where + ".";
		return res;
	}

	private static Raw photo(Emp e) throws IOException {
		if (e == null) {
			throw new Fail(404, "No such employee");
		}
		// Draws a placeholder instead of serving a stored photo: a flat colour whose hue steps by
		// 0.13 per id (id 3 gives 0.39), with a white head and shoulders on top.
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((e.id * 0.13f) % 1f, 0.45f, 0.8f));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.WHITE);
		g.fillOval(30, 14, 36, 36);
		g.fillOval(14, 56, 68, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Raw("image/png", out.toByteArray(), null);
	}
}
