// Part of the stand-in for the app's backend, which can't be had here (see Backend).
package stub.backend;

import java.util.Base64;
import java.util.Map;

/**
 * The calls of the profile: info and states, push switch, rename, avatar, identity verification.
 * Identity states: 0 none, 3 submitted and waiting, 1 verified, 2 rejected (with a reason). The back
 * office's decision is verify()/reject(), which a test or a run calls.
 */
public class ProfileApi {

	/** Renames a user may make; the third one uses them up (NickNameState 4). */
	static final int MAX_RENAMES = 3;
	private static final String NAME = "^[\\w\\u4E00-\\u9FFF]{2,16}$";
	private static final String ID_NUMBER = "^(\\d{15}|\\d{17}[\\dXx])$";

	static void register(final Backend backend) {
		final Store store = backend.store;

		// Four forms on one name, told apart by their keys: rename, push switch, states, info.
		backend.on("AppUserInfo", call -> {
			Store.User user = store.user(call.has("Id") ? call.s("Id") : call.s("UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (call.has("NickName")) {
				return rename(store, user, call.s("NickName"));
			}
			if (call.has("Type")) {
				if (!"1".equals(call.s("Type")) || !call.has("OnOff")) {
					return Backend.fail("参数错误");
				}
				user.pushOn = call.i("OnOff") == 1;
				return Backend.ok();
			}
			if (call.has("Id")) {
				return states(user);
			}
			Map<String, Object> reply = Backend.ok();
			reply.put("Avatar", user.avatar);
			reply.put("NickName", user.nickName);
			reply.put("PhoneNumber", user.phone);
			reply.put("LevelImgUrl", "");
			reply.put("IsRenZheng", user.idCardState == 1 ? 1 : user.idCardState == 0 ? 0 : 2);
			return reply;
		});

		backend.on("AppUserAvatar", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			byte[] image = image(call.s("Avatar"));
			if (image == null) {
				return Backend.fail("头像上传失败，请重试");
			}
			user.avatar = store.putFile("avatar_" + user.id + "_" + store.newId() + ".jpg", image);
			Map<String, Object> reply = Backend.ok();
			reply.put("Avatar", user.avatar);
			return reply;
		});

		// POST submits the identity, GET withdraws it so that it can be submitted again.
		backend.on("POST AppIdCard", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (user.idCardState == 3) {
				return Backend.fail("您的身份认证正在审核中");
			}
			if (user.idCardState == 1) {
				return Backend.fail("您的身份已通过认证");
			}
			if (user.idCardState == 2) {
				return Backend.fail("请先重新认证");
			}
			String name = call.s("Name") == null ? "" : call.s("Name").trim();
			String number = call.s("IdCardNumber") == null ? "" : call.s("IdCardNumber").trim();
			if (name.isEmpty()) {
				return Backend.fail("请输入真实姓名");
			}
			if (!number.matches(ID_NUMBER)) {
				return Backend.fail("身份证号码格式不正确");
			}
			byte[] front = image(call.s("IdCardFrist"));
			byte[] back = image(call.s("IdCardEnd"));
			if (front == null || back == null) {
				return Backend.fail("请上传身份证正反面照片");
			}
			user.idCardName = name;
			user.idCardNumber = number;
			user.idCardFront = store.putFile("idcard_" + user.id + "_" + store.newId() + "_front.jpg", front);
			user.idCardBack = store.putFile("idcard_" + user.id + "_" + store.newId() + "_back.jpg", back);
			user.idCardCause = null;
			user.idCardState = 3;
			return Backend.ok("提交成功，请等待审核");
		});

		backend.on("GET AppIdCard", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (user.idCardState == 0) {
				return Backend.fail("您还没有提交身份认证");
			}
			if (user.idCardState == 3) {
				return Backend.fail("您的身份认证正在审核中");
			}
			user.idCardState = 0;
			user.idCardCause = null;
			return Backend.ok("请重新提交认证资料");
		});

		backend.onService("GetIdCardCause", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (user.idCardState != 2) {
				return Backend.fail("没有认证失败的记录");
			}
			return Backend.ok(user.idCardCause);
		});
	}

	/** The back office passes a submitted identity; false when none is waiting. */
	public static synchronized boolean verify(Backend backend, String userId) {
		Store.User user = backend.store.user(userId);
		if (user == null || user.idCardState != 3) {
			return false;
		}
		user.idCardState = 1;
		return true;
	}

	/** The back office turns down a submitted identity with this reason; false when none is waiting. */
	public static synchronized boolean reject(Backend backend, String userId, String reason) {
		Store.User user = backend.store.user(userId);
		if (user == null || user.idCardState != 3) {
			return false;
		}
		user.idCardState = 2;
		user.idCardCause = reason;
		return true;
	}

	private static Object rename(Store store, Store.User user, String nickName) {
		String name = nickName == null ? "" : nickName.trim();
		if (user.nickNameChanges >= MAX_RENAMES) {
			return Backend.fail("昵称最多只能修改三次");
		}
		if (!name.matches(NAME)) {
			return Backend.fail("用户名格式为2-16位字符，中、英、数字、大小写、下划线的组合");
		}
		for (Store.User other : store.users.values()) {
			if (other != user && name.equals(other.nickName)) {
				return Backend.fail("该昵称已被使用");
			}
		}
		user.nickName = name;
		user.nickNameChanges++;
		return Backend.ok("昵称修改成功");
	}

	private static Map<String, Object> states(Store.User user) {
		Map<String, Object> reply = Backend.ok();
		boolean usedUp = user.nickNameChanges >= MAX_RENAMES;
		reply.put("NickNameState", usedUp ? 4 : 0);
		reply.put("NickNameStateMessge", usedUp ? "已修改三次" : "");
		reply.put("IdCardState", user.idCardState);
		reply.put("IdCardStateMessge", idCardMessage(user.idCardState));
		reply.put("MessageSate", user.pushOn);
		reply.put("TaskState", false);
		return reply;
	}

	private static String idCardMessage(int state) {
		switch (state) {
			case 1:
				return "已认证";
			case 2:
				return "认证失败";
			case 3:
				return "审核中";
			default:
				return "未认证";
		}
	}

	/** The bytes of a Base64 JPEG or PNG, or null when it is missing or not an image. */
	private static byte[] image(String base64) {
		if (base64 == null || base64.isEmpty() || "null".equals(base64)) {
			return null;
		}
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			return null;
		}
		boolean jpeg = data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
		boolean png = data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
		return jpeg || png ? data : null;
	}
}
