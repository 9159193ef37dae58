/*
 * Part of the stand-in for the game's servers and the SDK sign-in/billing platform (see StandInServer):
 * the accounts it holds, and the authorization codes, SDK tokens, game tokens and SMS captchas it
 * issued. Callers hold StandInServer's lock.
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Accounts {

	static final class Account {
		final String id;
		String name, password, mobile = "", realNameAuth = "1", payPassword = "", requiredPayPassword = "0";
		boolean guest;
		final List<Map<String, String>> roles = new ArrayList<Map<String, String>>();

		Account(String id, String name, String password, boolean guest) {
			this.id = id;
			this.name = name;
			this.password = password;
			this.guest = guest;
		}

		Map<String, String> snapshot() {
			return StandInServer.strings("id", id, "name", name, "password", password, "is_guest", guest ? "1" : "0",
					"mobile", mobile, "real_name_auth", realNameAuth, "pay_password", payPassword,
					"required_pay_password", requiredPayPassword);
		}
	}

	static final SecureRandom RANDOM = new SecureRandom();
	static final String LETTERS = "abcdefghjkmnpqrstuvwxyz23456789";

	/** One-time codes from /oauth2/authorize and /rsdk/authorize, exchanged by the game server (gettoken). */
	final Map<String, Account> codes = new HashMap<String, Account>();
	/** SDK tokens ("token" of /oauth2/authorize): gifts and pay passwords. */
	final Map<String, Account> sdkTokens = new HashMap<String, Account>();
	/** Game tokens (gettoken): /users/me, orders, server list. */
	final Map<String, Account> gameTokens = new HashMap<String, Account>();
	private final Map<String, Account> byName = new LinkedHashMap<String, Account>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private int nextId = 10001;

	void clear() {
		byName.clear();
		codes.clear();
		sdkTokens.clear();
		gameTokens.clear();
		captchas.clear();
		nextId = 10001;
	}

	Account add(String name, String password, boolean guest) {
		Account a = new Account(String.valueOf(nextId++), name, password, guest);
		byName.put(name, a);
		return a;
	}

	Account get(String name) {
		return byName.get(name);
	}

	/** The account a sign-in name stands for: its name, or the phone number bound to it. */
	Account byNameOrMobile(String account) {
		return byName.containsKey(account) ? byName.get(account) : byMobile(account);
	}

	Account byMobile(String mobile) {
		for (Account a : byName.values()) {
			if (!mobile.isEmpty() && mobile.equals(a.mobile)) {
				return a;
			}
		}
		return null;
	}

	void rename(Account a, String newName) {
		byName.remove(a.name);
		a.name = newName;
		byName.put(newName, a);
	}

	/** A new random code or token in one of the maps above, standing for the account. */
	String issue(Map<String, Account> kind, Account a) {
		String t = random("0123456789abcdef", 32);
		kind.put(t, a);
		return t;
	}

	String issueCaptcha(String mobile) {
		String c = random("0123456789", 6);
		captchas.put(mobile, c);
		return c;
	}

	String captcha(String mobile) {
		return captchas.get(mobile);
	}

	boolean captchaOk(String mobile, String captcha) {
		return captchas.containsKey(mobile) && captchas.get(mobile).equals(captcha);
	}

	/** A captcha is spent by the request that changes something with it (checking it does not). */
	void spendCaptcha(String mobile) {
		captchas.remove(mobile);
	}

	static String random(String alphabet, int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int k = 0; k < n; k++) {
			sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
		}
		return sb.toString();
	}
}
