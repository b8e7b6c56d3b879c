// Part of the stand-in for the app's backend, which can't be had here (see Backend).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The calls of finding, publishing and reviewing tasks, and their drafts. */
class TaskApi {

	/** TransactionMode of a single-reward task and of a bidding task, as the publish form sends them. */
	static final int SINGLE = 223244;
	static final int BIDDING = 223412;

	/** How the publish form sends a deadline, and how the details screen shows (and sends back) one. */
	static final String PUBLISH_DATE = "yyyy年MM月dd日 HH时mm分ss秒";
	static final String SHOWN_DATE = "yyyy-MM-dd HH:mm";

	static void register(final Backend backend) {
		final Store store = backend.store;
		// The agreements AgreementActivity shows (Config.url + Html/...).
		store.putFile("Html/fbxy.html", page("任务发布协议", "发布任务即表示您保证任务内容真实合法；托管的赏金在选定中标稿件并验收后付给中标者。"));
		store.putFile("Html/tgxy.html", page("交稿协议", "交稿即表示稿件为您本人原创；中标后稿件的使用权归雇主所有。"));
		// Each parent category's icon, which its children share.
		final Map<String, String> icons = new LinkedHashMap<String, String>();
		String[] colours = { "ef5350", "42a5f5", "66bb6a", "ffa726", "ab47bc", "26c6da" };
		int colour = 0;
		for (JsonElement element : categories(store)) {
			JsonObject parent = element.getAsJsonObject();
			String url = store.putFile("category-" + parent.get("CategoryId").getAsString() + ".png",
					CoreApi.png(colours[colour++ % colours.length], 64));
			icons.put(parent.get("CategoryId").getAsString(), url);
			for (JsonElement son : parent.getAsJsonArray("Children")) {
				icons.put(son.getAsJsonObject().get("CategoryId").getAsString(), url);
			}
		}

		// The category tree of the seed: without ParentId the whole tree as a bare array, with
		// ParentId 0 the parents, with another ParentId that parent's children.
		backend.on("AppCategory", call -> {
			if (!call.has("ParentId")) {
				return tree(store, icons);
			}
			String parentId = call.s("ParentId");
			JsonArray list;
			if ("0".equals(parentId)) {
				list = categories(store);
			} else {
				JsonObject parent = parent(store, parentId);
				if (parent == null) {
					return Backend.fail("分类不存在");
				}
				list = parent.getAsJsonArray("Children");
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (JsonElement element : list) {
				JsonObject category = element.getAsJsonObject();
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("TaskType", category.get("TaskType").getAsInt());
				row.put("CategoryId", category.get("CategoryId").getAsString());
				row.put("CategoryName", category.get("CategoryName").getAsString());
				row.put("CategoryIcoUrl", icons.get(category.get("CategoryId").getAsString()));
				rows.add(row);
			}
			Map<String, Object> reply = Backend.ok();
			reply.put("CategoryList", rows);
			return reply;
		});

		// The owner adds to the description while no draft has come in.
		backend.on("POST AppParticipatTask", call -> {
			Store.Task task = store.task(call.s("TaskId"));
			String error = ownerMayChange(task, call.s("UserId"));
			if (error != null) {
				return Backend.fail(error);
			}
			String text = call.s("Other") == null ? "" : call.s("Other").trim();
			if (text.isEmpty()) {
				return Backend.fail("请输入补充的描述");
			}
			if (text.length() > 450) {
				return Backend.fail("描述不能超过450字");
			}
			task.moreDescriptions.add(text);
			return Backend.ok("添加成功");
		});

		// The owner sets a new deadline ("yyyy-MM-dd HH:mm"), which must lie ahead.
		backend.on("POST AppPublishTask", call -> {
			Store.Task task = store.task(call.s("TaskId"));
			String error = ownerMayChange(task, call.s("UserId"));
			if (error != null) {
				return Backend.fail(error);
			}
			Date date = parse(SHOWN_DATE, call.s("Other"));
			if (date == null) {
				return Backend.fail("截稿时间格式不对");
			}
			if (date.getTime() <= System.currentTimeMillis()) {
				return Backend.fail("截稿时间必须晚于现在");
			}
			task.finishDate = format(SHOWN_DATE, date.getTime());
			return Backend.ok("修改成功");
		});

		// The user's usable balance and whether a pay password is set.
		backend.on("GET AppTask", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("请先登录");
			}
			Map<String, Object> reply = Backend.ok();
			reply.put("Balance", money(user.balance));
			reply.put("IsPayPwd", user.payPassword == null || user.payPassword.isEmpty() ? 0 : 1);
			return reply;
		});

		// A new task; a trusted reward is taken from the balance, checked with the pay password.
		backend.on("POST AppTask", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("请先登录");
			}
			JsonObject category = child(store, call.s("CategoryID"));
			if (category == null) {
				return Backend.fail("请选择任务分类");
			}
			int mode = call.i("TransactionMode");
			if (mode != SINGLE && mode != BIDDING) {
				return Backend.fail("任务类型不对");
			}
			String title = trim(call.s("Title"));
			String description = trim(call.s("Description"));
			String mobile = trim(call.s("Mobile"));
			if (title.isEmpty()) {
				return Backend.fail("请输入任务标题");
			}
			if (description.isEmpty()) {
				return Backend.fail("请输入任务详情");
			}
			if (!mobile.matches("1\\d{10}")) {
				return Backend.fail("请输入正确的手机号码");
			}
			double money = 0;
			if (mode == SINGLE) {
				try {
					money = Double.parseDouble(trim(call.s("MoneyReward")));
				} catch (NumberFormatException e) {
					money = 0;
				}
				if (money <= 0) {
					return Backend.fail("请输入悬赏金额");
				}
			}
			Date finish = parse(PUBLISH_DATE, call.s("FinishDate"));
			if (finish == null || finish.getTime() <= System.currentTimeMillis()) {
				return Backend.fail("请选择以后的截稿时间");
			}
			boolean trust = call.i("IsTrust") == 1;
			if (trust) {
				if (mode != SINGLE) {
					return Backend.fail("招标任务不能托管赏金");
				}
				if (user.payPassword == null || user.payPassword.isEmpty()) {
					return Backend.fail("您尚未设置支付密码");
				}
				if (!user.payPassword.equals(call.s("PayPwd"))) {
					return Backend.fail("支付密码错误");
				}
				if (user.balance < money) {
					return Backend.fail("余额不足，请先充值");
				}
			} else if (category.get("TaskType").getAsInt() == 1 && mode == SINGLE) {
				return Backend.fail("该分类的任务须托管赏金");
			}

			Store.Task task = new Store.Task();
			task.id = store.newId();
			task.ownerId = user.id;
			task.title = title;
			task.categoryId = category.get("CategoryId").getAsInt();
			task.mode = mode == BIDDING ? 1 : 0;
			task.money = money;
			task.trust = trust;
			task.finishDate = format(SHOWN_DATE, finish.getTime());
			task.description = description;
			task.mobile = mobile;
			task.taskType = category.get("TaskType").getAsInt();
			task.pendingReview = task.taskType == 1;
			task.progress = trust ? 1 : 0;
			String attachment = call.s("Attachment");
			if (attachment != null && !attachment.isEmpty()) {
				String suffix = call.s("AttachmentSuffix") == null ? "png" : call.s("AttachmentSuffix");
				String[] images = attachment.split(",");
				for (int i = 0; i < images.length; i++) {
					task.images.add(store.putFile("task" + task.id + "_" + (i + 1) + "." + suffix, decode(images[i])));
				}
			}
			String voice = call.s("Voice");
			if (voice != null && !voice.isEmpty() && !"null".equals(voice)) {
				String suffix = call.s("VoiceSuffix") == null || call.s("VoiceSuffix").isEmpty() ? "amr" : call.s("VoiceSuffix");
				task.voice = store.putFile("task" + task.id + "." + suffix, decode(voice));
			}
			if (trust) {
				store.addEntry(user, 1, -money, "托管赏金：" + task.title, "成功");
			}
			store.tasks.add(task);
			Map<String, Object> reply = Backend.ok("发布成功");
			reply.put("TaskId", task.id);
			return reply;
		});
	}

	/** GET AppParticipatTask with TaskId and UserId: TaskInfoActivity's and ReviewTaskInfoActivity's details. */
	static Object taskDetails(Store store, Backend.Call call) {
		Store.Task task = store.task(call.s("TaskId"));
		if (task == null) {
			return Backend.fail("任务不存在");
		}
		return details(store, task, store.user(call.s("UserId")));
	}

	/** TaskInfoEntity of the task for this user (null: not signed in). */
	static Map<String, Object> details(Store store, Store.Task task, Store.User user) {
		Store.User owner = store.user(task.ownerId);
		Map<String, Object> reply = Backend.ok();
		reply.put("TaskID", task.id);
		reply.put("UserID", task.ownerId);
		reply.put("NickName", owner == null ? "" : (owner.nickName.isEmpty() ? owner.phone : owner.nickName));
		reply.put("Avatar", owner == null ? "" : owner.avatar);
		reply.put("CategoryID", String.valueOf(task.categoryId));
		reply.put("Title", task.title);
		reply.put("TransactionMode", task.mode);
		reply.put("MoneyReward", task.mode == 1 ? "0" : money(task.money));
		reply.put("TrustState", task.trust ? "已托管" : "未托管");
		reply.put("TaskType", task.taskType);
		reply.put("TaskProgress", task.progress);
		reply.put("FinishDate", task.finishDate);
		reply.put("EndDate", task.finishDate);
		StringBuilder description = new StringBuilder(task.description == null ? "" : task.description);
		for (String more : task.moreDescriptions) {
			description.append("\n【补充】").append(more);
		}
		reply.put("Description", description.toString());
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (String url : task.images) {
			Map<String, Object> image = new LinkedHashMap<String, Object>();
			image.put("Path", url);
			images.add(image);
		}
		reply.put("ImageList", images);
		reply.put("DraftNo", task.submissions);
		reply.put("AttachmentNo", 0);
		reply.put("IsJoin", isJoin(task, user));
		reply.put("Voice", task.voice);
		reply.put("AuditState", task.auditState);
		return reply;
	}

	/**
	 * IsJoin of the details: 0 not signed in, 1 the owner, 2 has handed in a draft, 3 takes no more
	 * drafts (one was chosen, the deadline passed, or a moderator threw it back), 4 may hand in one.
	 */
	static int isJoin(Store.Task task, Store.User user) {
		if (user == null) {
			return 0;
		}
		if (user.id.equals(task.ownerId)) {
			return 1;
		}
		if (task.joinedUserIds.contains(user.id)) {
			return 2;
		}
		Date finish = parse(SHOWN_DATE, task.finishDate);
		if (task.progress >= 3 || task.auditState == DraftApi.AUDIT_THROWN || finish == null || finish.getTime() <= System.currentTimeMillis()) {
			return 3;
		}
		return 4;
	}

	/** Why the user may not change the task (null: they may): only its owner, before drafts come in (progress < 2). */
	static String ownerMayChange(Store.Task task, String userId) {
		if (task == null) {
			return "任务不存在";
		}
		if (!task.ownerId.equals(userId)) {
			return "只有发布者可以修改任务";
		}
		if (task.progress >= 2) {
			return "任务已在进行中，不能修改";
		}
		return null;
	}

	/** The seed's parent categories. */
	static JsonArray categories(Store store) {
		return store.seed.getAsJsonArray("categories");
	}

	/** The parent category of this id, or null. */
	static JsonObject parent(Store store, String id) {
		for (JsonElement element : categories(store)) {
			if (element.getAsJsonObject().get("CategoryId").getAsString().equals(id)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** The child category of this id, or null. */
	static JsonObject child(Store store, String id) {
		for (JsonElement element : categories(store)) {
			for (JsonElement son : element.getAsJsonObject().getAsJsonArray("Children")) {
				if (son.getAsJsonObject().get("CategoryId").getAsString().equals(id)) {
					return son.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The whole tree as RobTaskSelectActivity reads it (TaskFilterFistEntity). */
	static List<Map<String, Object>> tree(Store store, Map<String, String> icons) {
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		for (JsonElement element : categories(store)) {
			JsonObject category = element.getAsJsonObject();
			Map<String, Object> group = new LinkedHashMap<String, Object>();
			group.put("CategoryName", category.get("CategoryName").getAsString());
			group.put("CategoryImgUrl", icons.get(category.get("CategoryId").getAsString()));
			List<Map<String, Object>> sons = new ArrayList<Map<String, Object>>();
			for (JsonElement son : category.getAsJsonArray("Children")) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("CategoryId", son.getAsJsonObject().get("CategoryId").getAsInt());
				row.put("CategoryName", son.getAsJsonObject().get("CategoryName").getAsString());
				sons.add(row);
			}
			group.put("CategorySon", sons);
			groups.add(group);
		}
		return groups;
	}

	static byte[] page(String title, String text) {
		return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text
				+ "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Result 1 with this message. */
	static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	static Date parse(String pattern, String text) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setLenient(false);
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	static String trim(String text) {
		return text == null || "null".equals(text) ? "" : text.trim();
	}

	static byte[] decode(String base64) {
		return Base64.getMimeDecoder().decode(base64);
	}
}
