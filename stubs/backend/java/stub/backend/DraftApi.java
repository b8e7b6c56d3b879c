// Part of the stand-in for the app's backend, which can't be had here (see Backend).
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The calls of drafts (交稿, 灯神稿件, 稿件详情, 托管, 中标) and of reviewing tasks (待审核任务).
 */
public class DraftApi {

	/** A draft handed in for a task (AppDraftAdd). */
	public static class Draft {
		public String id;
		public String taskId;
		public String witkeyId;
		public String content;
		/** The quote as typed ("" for a single-reward task). */
		public String money = "";
		/** URL of the voice note, "" if none. */
		public String voice = "";
		public final List<String> images = new ArrayList<String>();
		public String postDate;
		/** Picked as the winning draft (中标). */
		public boolean won;
	}

	/** Review states of a task (Store.Task.auditState): waiting (pendingReview), claimed, thrown back, closed. */
	public static final int AUDIT_WAITING = 0, AUDIT_CLAIMED = 1, AUDIT_THROWN = 2, AUDIT_CLOSED = 3;

	private static boolean bidding(Store.Task task) {
		return task.mode == 1;
	}

	/** TaskState of the drafts list: 1 choosing, 2 delivering, 3 commenting, 4 done (or closed). */
	private static int taskState(Store.Task task) {
		return task.progress <= 2 ? 1 : task.progress == 3 ? 2 : task.progress == 4 ? 3 : 4;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public static Draft draft(Store store, String id) {
		for (Draft draft : store.drafts) {
			if (draft.id.equals(id)) {
				return draft;
			}
		}
		return null;
	}

	public static List<Draft> drafts(Store store, String taskId) {
		List<Draft> list = new ArrayList<Draft>();
		for (Draft draft : store.drafts) {
			if (draft.taskId.equals(taskId)) {
				list.add(draft);
			}
		}
		return list;
	}

	/** Whether this user is a moderator (Store.User.moderator, which the seed's users give). */
	public static boolean isModerator(Store.User user) {
		return user != null && user.moderator == 1;
	}

	/** The tasks waiting for review, newest first. */
	public static List<Store.Task> waiting(Store store) {
		List<Store.Task> list = new ArrayList<Store.Task>();
		for (Store.Task task : store.tasks) {
			if (task.pendingReview) {
				list.add(0, task);
			}
		}
		return list;
	}

	private static <T> List<T> page(List<T> all, Backend.Call call) {
		int size = call.i("PageSize") <= 0 ? 10 : call.i("PageSize");
		int from = Math.max(call.i("NowPage") - 1, 0) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(from + size, all.size()));
	}

	private static String save(Store store, String prefix, String base64, String suffix) {
		byte[] data = TaskApi.decode(base64);
		return store.putFile(prefix + store.newId() + "." + (suffix == null || suffix.isEmpty() ? "bin" : suffix), data);
	}

	/** AppDraftAdd: a user hands in a draft for someone else's open task. */
	private static Object addDraft(Store store, Backend.Call call) {
		Store.User user = store.user(call.s("UserId"));
		Store.Task task = store.task(call.s("TaskId"));
		if (user == null) {
			return Backend.fail("请先登录");
		}
		if (task == null) {
			return Backend.fail("任务不存在");
		}
		switch (TaskApi.isJoin(task, user)) {
		case 1:
			return Backend.fail("不能给自己的任务交稿");
		case 2:
			return Backend.fail("您已交过稿件");
		case 3:
			return Backend.fail("该任务已停止交稿");
		default:
			break;
		}
		String content = call.s("Content") == null ? "" : call.s("Content").trim();
		if (content.isEmpty()) {
			return Backend.fail("请填写稿件内容");
		}
		String money = call.s("Money") == null ? "" : call.s("Money").trim();
		if (bidding(task)) {
			try {
				if (Double.parseDouble(money) <= 0) {
					return Backend.fail("报价金额必须大于0元");
				}
			} catch (NumberFormatException e) {
				return Backend.fail("请输入报价金额");
			}
		} else {
			money = "";
		}
		Draft draft = new Draft();
		draft.id = store.newId();
		draft.taskId = task.id;
		draft.witkeyId = user.id;
		draft.content = content;
		draft.money = money;
		String voice = call.s("Voice");
		if (voice != null && !voice.isEmpty()) {
			draft.voice = save(store, "draft-voice-", voice, call.s("VoiceSuffix"));
		}
		String attachment = call.s("Attachment");
		if (attachment != null && !attachment.isEmpty()) {
			for (String image : attachment.split(",")) {
				draft.images.add(save(store, "draft-image-", image, call.s("AttachmentSuffix")));
			}
		}
		draft.postDate = now();
		store.drafts.add(draft);
		task.joinedUserIds.add(user.id);
		task.submissions++;
		task.progress = Math.max(task.progress, 2);
		return Backend.ok("交稿成功");
	}

	/** AppDraft GET DraftID: one draft for its details screen. */
	private static Object draftInfo(Store store, String id) {
		Draft draft = draft(store, id);
		if (draft == null) {
			return Backend.fail("稿件不存在");
		}
		Map<String, Object> map = Backend.ok();
		map.put("Content", draft.content);
		map.put("Voice", draft.voice);
		map.put("AttachmentNo", draft.images.size());
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (String url : draft.images) {
			Map<String, Object> image = new LinkedHashMap<String, Object>();
			image.put("Path", url);
			images.add(image);
		}
		map.put("ImageList", images);
		return map;
	}

	/** AppDraft GET DraftId, Money: the bidder changes its quote while the owner is still choosing. */
	private static Object changeQuote(Store store, Backend.Call call) {
		Draft draft = draft(store, call.s("DraftId"));
		if (draft == null) {
			return Backend.fail("稿件不存在");
		}
		Store.Task task = store.task(draft.taskId);
		if (!draft.witkeyId.equals(call.s("UserId"))) {
			return Backend.fail("只能修改自己的报价");
		}
		if (!bidding(task) || taskState(task) != 1) {
			return Backend.fail("当前不能修改报价");
		}
		if (task.trust) {
			return Backend.fail("赏金已按报价托管，不能修改报价");
		}
		double money;
		try {
			money = Double.parseDouble(call.s("Money"));
		} catch (RuntimeException e) {
			return Backend.fail("请输入金额");
		}
		if (money <= 0.01) {
			return Backend.fail("请输入大于0.01的金额");
		}
		draft.money = call.s("Money").trim();
		return Backend.ok("修改报价成功");
	}

	/** What trusting the reward takes: the task's reward, or for a bidding task the picked draft's quote. */
	private static double amount(Store.Task task, Draft draft) {
		String money = bidding(task) ? draft.money : TaskApi.money(task.money);
		try {
			return Double.parseDouble(money);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** AppDraft GET TaskId, NowPage: a task's drafts as this user sees them. */
	private static Object draftList(Store store, Backend.Call call) {
		Store.Task task = store.task(call.s("TaskId"));
		if (task == null) {
			return Backend.fail("任务不存在");
		}
		Store.User user = store.user(call.s("UserId"));
		Map<String, Object> map = Backend.ok();
		map.put("TransactionMode", bidding(task) ? 1 : 0);
		map.put("IsJoin", TaskApi.isJoin(task, user));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Draft draft : page(drafts(store, task.id), call)) {
			Store.User witkey = store.user(draft.witkeyId);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("Avatar", witkey.avatar);
			row.put("NickName", witkey.nickName.isEmpty() ? witkey.phone : witkey.nickName);
			row.put("LvUrl", "");
			row.put("IsResult", 0);
			row.put("BidMoney", draft.money);
			row.put("Content", draft.content);
			row.put("PostDate", draft.postDate);
			row.put("TaskState", taskState(task));
			row.put("DraftState", draft.won);
			row.put("IsRead", false);
			row.put("Trust", task.trust);
			row.put("WitkeyId", draft.witkeyId);
			row.put("EmployerId", task.ownerId);
			row.put("TaskID", task.id);
			row.put("DraftID", draft.id);
			row.put("IsSetPayPwd", user != null && (user.payPassword != null && !user.payPassword.isEmpty()) ? 1 : 0);
			row.put("IsAdequate", user != null && user.balance >= amount(task, draft) ? 1 : 0);
			rows.add(row);
		}
		map.put("List", rows);
		return map;
	}

	/** AppDraft POST: the owner picks the winning draft of a task whose reward is trusted. */
	private static Object pickWinner(Store store, Backend.Call call) {
		Store.Task task = store.task(call.s("TaskId"));
		Draft draft = draft(store, call.s("Other"));
		if (task == null || draft == null || !draft.taskId.equals(task.id)) {
			return Backend.fail("稿件不存在");
		}
		if (!task.ownerId.equals(call.s("UserId"))) {
			return Backend.fail("只有雇主才能选稿");
		}
		if (!task.trust) {
			return Backend.fail("请先托管赏金");
		}
		if (taskState(task) != 1) {
			return Backend.fail("该任务已选过中标稿件");
		}
		draft.won = true;
		task.progress = 3;
		return Backend.ok("选稿成功");
	}

	/** AppTaskTotal POST: the owner trusts the reward from its balance, with its pay password. */
	private static Object trust(Store store, Backend.Call call) {
		Store.User user = store.user(call.s("UserId"));
		Store.Task task = store.task(call.s("TaskId"));
		Draft draft = draft(store, call.s("DraftId"));
		if (user == null || task == null) {
			return Backend.fail("任务不存在");
		}
		if (!task.ownerId.equals(user.id)) {
			return Backend.fail("只有雇主才能托管赏金");
		}
		if (task.trust) {
			return Backend.fail("赏金已托管");
		}
		if (bidding(task) && (draft == null || !draft.taskId.equals(task.id))) {
			return Backend.fail("稿件不存在");
		}
		if (!(user.payPassword != null && !user.payPassword.isEmpty())) {
			return Backend.fail("您尚未设置支付密码");
		}
		if (!user.payPassword.equals(call.s("PayPwd"))) {
			return Backend.fail("支付密码错误");
		}
		double amount = amount(task, draft);
		if (amount <= 0 || user.balance < amount) {
			return Backend.fail("您的余额不足托管赏金，请充值");
		}
		store.addEntry(user, 1, -amount, "托管赏金：" + task.title, "成功");
		task.money = amount;
		task.trust = true;
		task.progress = Math.max(task.progress, 1);
		return Backend.ok("托管成功");
	}

	/** AppTaskType GET: the tasks waiting for review, for a moderator. */
	private static Object reviewList(Store store, Backend.Call call) {
		if (!isModerator(store.user(call.s("UserId")))) {
			return Backend.fail("您不是审核员");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Store.Task task : page(waiting(store), call)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("TaskID", task.id);
			row.put("Title", task.title);
			row.put("MoneyReward", bidding(task) ? "面议" : TaskApi.money(task.money));
			row.put("PostDate", task.finishDate);
			row.put("Submission", task.submissions);
			rows.add(row);
		}
		Map<String, Object> map = Backend.ok();
		map.put("List", rows);
		return map;
	}

	/** AppTaskType POST: a moderator throws a waiting task back (0), claims it (1) or closes it (2). */
	private static Object review(Store store, Backend.Call call) {
		Store.User user = store.user(call.s("UserId"));
		Store.Task task = store.task(call.s("TaskId"));
		if (!isModerator(user)) {
			return Backend.fail("您不是审核员");
		}
		if (task == null) {
			return Backend.fail("任务不存在");
		}
		if (!task.pendingReview) {
			return Backend.fail("该任务已审核");
		}
		String message;
		switch (call.i("Type")) {
		case 0:
			task.auditState = AUDIT_THROWN;
			message = "任务已抛出";
			break;
		case 1:
			task.auditState = AUDIT_CLAIMED;
			message = "认领成功";
			break;
		case 2:
			int why = call.s("CloseWhy") == null || call.s("CloseWhy").isEmpty() ? -1 : call.i("CloseWhy");
			if (why < 0 || why >= store.seed.getAsJsonArray("draftsCloseReasons").size()) {
				return Backend.fail("请选择关闭原因");
			}
			task.auditState = AUDIT_CLOSED;
			task.progress = 6;
			task.closeWhy = store.seed.getAsJsonArray("draftsCloseReasons").get(why).getAsString();
			task.closeMark = call.s("CloseMark") == null ? "" : call.s("CloseMark");
			message = "任务已关闭";
			break;
		default:
			return Backend.fail("操作类型错误");
		}
		task.pendingReview = false;
		task.auditorId = user.id;
		return Backend.ok(message);
	}

	static void register(final Backend backend) {
		final Store store = backend.store;
		backend.on("AppDraftAdd", call -> addDraft(store, call));
		backend.on("GET AppDraft", call -> {
			if (call.has("DraftID")) {
				return draftInfo(store, call.s("DraftID"));
			}
			if (call.has("DraftId")) {
				return changeQuote(store, call);
			}
			return draftList(store, call);
		});
		backend.on("POST AppDraft", call -> pickWinner(store, call));
		backend.on("POST AppTaskTotal", call -> trust(store, call));
		backend.on("GET AppTaskType", call -> reviewList(store, call));
		backend.on("POST AppTaskType", call -> review(store, call));
	}
}
