// Part of the stand-in for the app's backend, which can't be had here (see Backend).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

/** The calls of sign-in, registration and the account's security (profile calls are in ProfileApi). */
class AccountApi {

	/** BasicDataCategoryID of the security questions, as the app asks for them. */
	static final int SAFE_QUESTION_CATEGORY = 23433;

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(final Backend backend) {
		final Store store = backend.store;

		// Sign in: Account is the phone, Password the MD5 text.
		backend.on("AppLogin", call -> {
			Store.User user = store.userByPhone(call.s("Account"));
			if (user == null) {
				return Backend.fail("该手机号码未注册");
			}
			if (!user.password.equals(call.s("Password"))) {
				return Backend.fail("账号或密码错误");
			}
			Map<String, Object> reply = Backend.ok("登录成功");
			reply.put("UserId", user.id);
			return reply;
		});

		// With Code: checks the code last texted to Phone. With Type: texts a new code to Phone,
		// 1 register (phone not yet used), 2 forgot the login password and 3 find the pay password
		// (phone of a user), 0 the new phone of a phone change (not yet used).
		backend.on("AppReg", call -> {
			String phone = call.s("Phone");
			if (phone == null || phone.isEmpty()) {
				return Backend.fail("请输入手机号码");
			}
			if (call.has("Code")) {
				return codeMatches(store, phone, call.s("Code")) ? Backend.ok("验证成功")
						: Backend.fail("验证码错误");
			}
			int type = call.i("Type");
			Store.User user = store.userByPhone(phone);
			if ((type == 1 || type == 0) && user != null) {
				return Backend.fail("该手机号码已注册");
			}
			if ((type == 2 || type == 3) && user == null) {
				return Backend.fail("该手机号码未注册");
			}
			if (type < 0 || type > 3) {
				return Backend.fail("验证码类型错误");
			}
			sendCode(store, phone);
			return Backend.ok("验证码已发送至" + phone);
		});

		// Registration: the phone's code, the MD5 password and an optional referrer (a user's phone).
		backend.onService("PostUserReg", call -> {
			String phone = call.s("Account");
			String password = call.s("Password");
			String promoter = call.s("Promoter");
			if (store.userByPhone(phone) != null) {
				return Backend.fail("该手机号码已注册");
			}
			if (!codeMatches(store, phone, call.s("Code"))) {
				return Backend.fail("验证码错误");
			}
			if (password == null || password.isEmpty()) {
				return Backend.fail("请输入密码");
			}
			if (promoter != null && !promoter.isEmpty() && store.userByPhone(promoter) == null) {
				return Backend.fail("推荐人不存在");
			}
			Store.User user = store.addUser(phone, password);
			user.promoter = promoter == null || promoter.isEmpty() ? null : promoter;
			store.codes.remove(phone);
			store.addMessage(user, "注册成功", "欢迎注册，您的账号是" + phone + "。");
			return Backend.ok("注册成功");
		});

		// Forgotten login password: the phone's code and the new MD5 password.
		backend.on("AppUpdatePwd", call -> {
			String phone = call.s("PhoneNumber");
			Store.User user = store.userByPhone(phone);
			if (user == null) {
				return Backend.fail("该手机号码未注册");
			}
			if (!codeMatches(store, phone, call.s("Code"))) {
				return Backend.fail("验证码错误");
			}
			user.password = call.s("NewPassword");
			store.codes.remove(phone);
			return Backend.ok("密码重置成功，请重新登录");
		});

		// Whether the pay password and the security question are set.
		backend.on("AppUserManage", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			Map<String, Object> reply = Backend.ok();
			reply.put("PayPwdSate", user.payPassword != null);
			reply.put("SafeSate", user.safeQuestionId != null);
			return reply;
		});

		// Phone change, step 1: the login password is checked and a code is texted to NewPhone.
		backend.on("AppUpdatePhone", call -> {
			Store.User user = store.user(call.s("UserId"));
			String newPhone = call.s("NewPhone");
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (!user.password.equals(call.s("LoginPwd"))) {
				return Backend.fail("登录密码错误");
			}
			if (newPhone == null || newPhone.isEmpty() || newPhone.equals(user.phone)) {
				return Backend.fail("请输入新的手机号码");
			}
			if (store.userByPhone(newPhone) != null) {
				return Backend.fail("该手机号码已注册");
			}
			user.newPhone = newPhone;
			sendCode(store, newPhone);
			return Backend.ok("验证码已发送至" + newPhone);
		});

		// Phone change, step 2: the code texted to the new phone binds it.
		backend.on("AppPhoneEdit", call -> {
			Store.User user = store.user(call.s("UserId"));
			String newPhone = call.s("NewPhone");
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (newPhone == null || !newPhone.equals(user.newPhone)) {
				return Backend.fail("请先验证登录密码");
			}
			if (!codeMatches(store, newPhone, call.s("Code"))) {
				return Backend.fail("验证码错误");
			}
			if (store.userByPhone(newPhone) != null) {
				return Backend.fail("该手机号码已注册");
			}
			user.phone = newPhone;
			user.newPhone = null;
			store.codes.remove(newPhone);
			return Backend.ok("手机号码绑定成功");
		});

		backend.on("AppVerifyPwd", call -> {
			Store.User user = store.userByPhone(call.s("PhoneNumber"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			return user.password.equals(call.s("Password")) ? Backend.ok("验证成功")
					: Backend.fail("登录密码错误");
		});

		backend.on("AppUpdateLoginPwd", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (!user.password.equals(call.s("Password"))) {
				return Backend.fail("原登录密码错误");
			}
			user.password = call.s("NewPassword");
			return Backend.ok("修改成功");
		});

		// The security questions of the seed, a bare array (other categories have none).
		backend.on("AppBasicDataConfig", call -> call.i("BasicDataCategoryID") == SAFE_QUESTION_CATEGORY
				? store.seed.getAsJsonArray("safeQuestions") : new JsonArray());

		// First pay password, with the security question and its answer.
		backend.on("AppNewPayPwd", call -> {
			Store.User user = store.user(call.s("UserId"));
			String payPwd = call.s("PayPwd");
			String answer = call.s("SafeAnswer");
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (user.payPassword != null) {
				return Backend.fail("支付密码已设置");
			}
			if (question(store, call.s("SafeQuestion")) == null) {
				return Backend.fail("请选择安全保护问题");
			}
			if (answer == null || answer.trim().isEmpty()) {
				return Backend.fail("请设置密保答案");
			}
			if (payPwd == null || payPwd.isEmpty()) {
				return Backend.fail("请输入支付密码");
			}
			user.payPassword = payPwd;
			user.safeQuestionId = call.s("SafeQuestion");
			user.safeAnswer = answer.trim();
			return Backend.ok("支付密码设置成功");
		});

		// Change of the pay password: the old one is checked.
		backend.on("AppUpdateSafe", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (user.payPassword == null) {
				return Backend.fail("尚未设置支付密码");
			}
			if (!user.payPassword.equals(call.s("PayPwd"))) {
				return Backend.fail("原支付密码错误");
			}
			user.payPassword = call.s("NewPayPwd");
			return Backend.ok("支付密码修改成功");
		});

		// Pay password found again: the code texted to the user's phone and the security answer.
		backend.on("AppSetPayPwd", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (!codeMatches(store, user.phone, call.s("Code"))) {
				return Backend.fail("验证码错误");
			}
			if (!answerMatches(user, user.safeQuestionId, call.s("SafeAnswer"))) {
				return Backend.fail("安全保护问题答案错误");
			}
			user.payPassword = call.s("NewPayPwd");
			store.codes.remove(user.phone);
			return Backend.ok("支付密码设置成功");
		});

		// GET {UserId}: the user's question. GET {UserId, SafeQuestion, SafeAnswer}: checks the
		// answer. POST: a new question and answer, with the pay password and the old answer.
		backend.on("AppUpdatePayPwd", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (user.safeQuestionId == null) {
				return Backend.fail("尚未设置安全保护问题");
			}
			if (call.isGet() && !call.has("SafeAnswer")) {
				Map<String, Object> reply = Backend.ok();
				reply.put("QuestionId", user.safeQuestionId);
				reply.put("QuestionContent", question(store, user.safeQuestionId).get("DisplayName").getAsString());
				return reply;
			}
			if (!answerMatches(user, call.s("SafeQuestion"), call.s("SafeAnswer"))) {
				return Backend.fail("安全保护问题答案错误");
			}
			if (call.isGet()) {
				return Backend.ok("验证成功");
			}
			if (user.payPassword == null || !user.payPassword.equals(call.s("PayPwd"))) {
				return Backend.fail("支付密码错误");
			}
			String newAnswer = call.s("NewSafeAnswer");
			if (question(store, call.s("NewSafeQuestion")) == null) {
				return Backend.fail("请选择安全保护问题");
			}
			if (newAnswer == null || newAnswer.trim().isEmpty()) {
				return Backend.fail("请输入新答案");
			}
			user.safeQuestionId = call.s("NewSafeQuestion");
			user.safeAnswer = newAnswer.trim();
			return Backend.ok("安全保护问题修改成功");
		});
	}

	/** "Texts" a new six-digit code to the phone: the store keeps it, a test reads it there. */
	private static void sendCode(Store store, String phone) {
		store.codes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
	}

	private static boolean codeMatches(Store store, String phone, String code) {
		return phone != null && code != null && code.equals(store.codes.get(phone));
	}

	private static boolean answerMatches(Store.User user, String questionId, String answer) {
		return user.safeQuestionId != null && user.safeQuestionId.equals(questionId)
				&& answer != null && answer.trim().equals(user.safeAnswer);
	}

	/** The seed's security question of this BasicDataID, or null. */
	private static JsonObject question(Store store, String id) {
		if (id == null) {
			return null;
		}
		for (JsonElement element : store.seed.getAsJsonArray("safeQuestions")) {
			JsonObject question = element.getAsJsonObject();
			if (question.get("BasicDataID").getAsString().equals(id)) {
				return question;
			}
		}
		return null;
	}
}
