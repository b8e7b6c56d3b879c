// Part of the stand-in for the app's backend, which can't be had here (see Backend).
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The calls of service details, buying, comments, and the transactions of tasks and services.
 * <p>
 * A task reaches this file once it has a winner: its delivery, payment and comments live in a {@link Deal} (objectType 1,
 * objectId = TaskId), as do service orders from the buy on (objectType 2, objectId = OrderNo). What the task itself
 * holds (reward, trust, bidding, winner, participants) is read only through the task* methods below, the one seam to
 * the tasks and drafts helpers' fields.
 */
class ServiceApi {

	static void register(final Backend backend) {
		final Store store = backend.store;
		// service details, buying, comments, user details
		backend.onService("GetServiceDetails", call -> serviceDetails(store, call));
		backend.onService("PostService", call -> buyService(store, call));
		backend.onService("GetCommentList", call -> commentList(store, call));
		backend.onService("PostComment", call -> postComment(store, call));
		backend.on("AppUserMoreInfo", call -> userMoreInfo(store, call));
		// the overview and the lists of tasks
		backend.on("GET AppTaskTotal", call -> transactionCounts(store, call));
		backend.on("GET AppPublishTask", call -> publishTaskList(store, call));
		// GET AppParticipatTask has two forms: the list (TaskState, NowPage, PageSize) and the task details
		// (TaskId, Version; TaskApi).
		backend.on("GET AppParticipatTask", call -> call.has("TaskState") ? participatTaskList(store, call) : TaskApi.taskDetails(store, call));
		// service orders, delivery and payment (of tasks and orders)
		backend.onService("GetMyServiceList", call -> myServiceList(store, call));
		backend.onService("PostServiceTrust", call -> trustOrder(store, call));
		backend.onService("PostServiceMoney", call -> changeOrderMoney(store, call));
		backend.onService("PostServeDetailDel", call -> cancelOrder(store, call));
		backend.onService("GetServeAttachment", call -> employerPayInfo(store, call));
		backend.onService("PayServeReward", call -> pay(store, call));
		backend.onService("GetServeDelivery", call -> workerPayInfo(store, call));
		backend.onService("PostServeAttachment", call -> uploadAttachment(store, call));
		backend.onService("PostServeAttachmentDel", call -> deleteAttachment(store, call));
		backend.onService("PostServeDelivery", call -> deliver(store, call));
		backend.onService("GetServeDeliveryList", call -> deliveryList(store, call));
	}

	// ---- the seam to the task fields of the tasks and drafts helpers ----

	static double taskMoney(Store.Task task) {
		return task.money;
	}

	static boolean taskTrusted(Store.Task task) {
		return task.trust;
	}

	static boolean taskTender(Store.Task task) {
		return task.mode == 1;
	}

	static String taskPostDate(Store.Task task) {
		return task.postDate;
	}

	static String taskWinner(Store store, Store.Task task) {
		for (DraftApi.Draft draft : DraftApi.drafts(store, task.id)) {
			if (draft.won) {
				return draft.witkeyId;
			}
		}
		return null;
	}

	static List<String> taskJoiners(Store.Task task) {
		return task.joinedUserIds;
	}

	/** GetServiceDetails: ServeId, UserId (0 for a guest). */
	static Object serviceDetails(Store store, Backend.Call call) {
		Store.Serve serve = store.service(call.s("ServeId"));
		if (serve == null) {
			return Backend.fail("服务不存在");
		}
		Store.User seller = store.user(serve.sellerId);
		Map<String, Object> reply = Backend.ok();
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (String path : serve.images) {
			Map<String, Object> image = new LinkedHashMap<String, Object>();
			image.put("Path", path);
			images.add(image);
		}
		int comments = 0;
		for (Comment comment : store.comments) {
			if (serve.id.equals(comment.serveId) && comment.commentType == 1) {
				comments++;
			}
		}
		reply.put("ImgList", images);
		reply.put("ServeId", serve.id);
		reply.put("ServeTitle", serve.title);
		reply.put("ServeMoney", money(serve.money));
		reply.put("SalesVolume", serve.sales);
		reply.put("AllEvaluation", comments);
		reply.put("UserID", serve.sellerId);
		reply.put("NickName", name(seller));
		reply.put("Avatar", seller == null ? "" : seller.avatar);
		reply.put("LvImage", "");
		reply.put("ServeDetails", serve.details);
		reply.put("Identity", serve.sellerId.equals(call.s("UserId")) ? 1 : 0);
		reply.put("IsResult", 0);
		return reply;
	}

	/** PostService: UserId buys ServeId, which makes an order in the buyer's and the seller's lists. */
	static Object buyService(Store store, Backend.Call call) {
		Store.User buyer = store.user(call.s("UserId"));
		Store.Serve serve = store.service(call.s("ServeId"));
		if (buyer == null) {
			return Backend.fail("请先登录");
		}
		if (serve == null) {
			return Backend.fail("服务不存在");
		}
		if (serve.sellerId.equals(buyer.id)) {
			return Backend.fail("不能购买自己的服务");
		}
		store.addOrder(serve, buyer);
		return Backend.ok("购买成功，请托管服务金额");
	}

	/**
	 * GetCommentList: ObjectType 0 a user (the comments rating ObjectId; CommentType 1 as witkey or seller, 2 as employer
	 * or buyer, 0 both), 1 a service (its buyers' comments). The three counts cover every star; the list holds CommentStar's,
	 * newest first, page NowPage of PageSize.
	 */
	static Object commentList(Store store, Backend.Call call) {
		String objectId = call.s("ObjectId");
		int objectType = call.i("ObjectType");
		int commentType = call.i("CommentType");
		int star = call.i("CommentStar");
		int[] counts = new int[4];
		List<Comment> found = new ArrayList<Comment>();
		for (Comment comment : store.comments) {
			boolean about = objectType == 1 ? comment.serveId != null && comment.serveId.equals(objectId)
					: comment.ratedId.equals(objectId);
			if (!about || (commentType != 0 && comment.commentType != commentType)) {
				continue;
			}
			counts[comment.star]++;
			if (comment.star == star) {
				found.add(comment);
			}
		}
		Collections.reverse(found);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Comment comment : page(found, call.i("NowPage"), call.i("PageSize"))) {
			Store.User rater = store.user(comment.raterId);
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("NickName", name(rater));
			item.put("Avatar", rater == null ? "" : rater.avatar);
			item.put("LvImage", "");
			item.put("Content", comment.content);
			item.put("PostDate", comment.postDate);
			item.put("IsResult", 0);
			list.add(item);
		}
		Map<String, Object> reply = Backend.ok();
		reply.put("GoodComment", counts[1]);
		reply.put("GeneralComment", counts[2]);
		reply.put("BadComment", counts[3]);
		reply.put("CommentList", list);
		return reply;
	}

	/**
	 * PostComment: after payment each side rates the other once. CommentType 1: the employer (publisher or buyer) rates
	 * the worker; 2: the worker rates the employer. Stored against the rated user.
	 */
	static Object postComment(Store store, Backend.Call call) {
		Store.User rater = store.user(call.s("UserId"));
		Deal deal = deal(store, call.i("ObjectType"), call.s("ObjectId"));
		int commentType = call.i("CommentType");
		int star = call.i("CommentStar");
		double[] scores = { call.d("Score1"), call.d("Score2"), call.d("Score3") };
		if (rater == null) {
			return Backend.fail("请先登录");
		}
		if (deal == null) {
			return Backend.fail("交易不存在");
		}
		boolean asEmployer = commentType == 1 && rater.id.equals(deal.employerId);
		boolean asWorker = commentType == 2 && rater.id.equals(deal.workerId);
		if (!asEmployer && !asWorker) {
			return Backend.fail("您不能评价这笔交易");
		}
		if (!deal.paid) {
			return Backend.fail("付款后才能评价");
		}
		if (asEmployer ? deal.employerCommented : deal.workerCommented) {
			return Backend.fail("您已经评价过了");
		}
		if (star < 1 || star > 3) {
			return Backend.fail("请选择好评、中评或差评");
		}
		for (double score : scores) {
			if (score <= 0 || score > 5) {
				return Backend.fail("请打分再提交");
			}
		}
		Comment comment = new Comment();
		comment.id = store.newId();
		comment.raterId = rater.id;
		comment.ratedId = asEmployer ? deal.workerId : deal.employerId;
		comment.objectType = deal.objectType;
		comment.objectId = deal.objectId;
		comment.serveId = deal.serveId;
		comment.commentType = commentType;
		comment.star = star;
		comment.content = call.s("Content") == null ? "" : call.s("Content");
		comment.score1 = scores[0];
		comment.score2 = scores[1];
		comment.score3 = scores[2];
		comment.postDate = now();
		store.comments.add(comment);
		if (asEmployer) {
			deal.employerCommented = true;
		} else {
			deal.workerCommented = true;
		}
		deal.updateDate = comment.postDate;
		return Backend.ok("评价成功");
	}

	/**
	 * AppUserMoreInfo: EmployerId → the user's figures as employer (Score01..03); WitkeyId → as worker (Score04..06, the
	 * money earned and the paid deals). Scores are the averages of the comments rating the user in that role.
	 */
	static Object userMoreInfo(Store store, Backend.Call call) {
		boolean witkey = call.has("WitkeyId");
		Store.User user = store.user(witkey ? call.s("WitkeyId") : call.s("EmployerId"));
		if (user == null) {
			return Backend.fail("用户不存在");
		}
		int commentType = witkey ? 1 : 2;
		double[] sums = new double[3];
		int count = 0;
		int good = 0;
		for (Comment comment : store.comments) {
			if (comment.ratedId.equals(user.id) && comment.commentType == commentType) {
				sums[0] += comment.score1;
				sums[1] += comment.score2;
				sums[2] += comment.score3;
				count++;
				if (comment.star == 1) {
					good++;
				}
			}
		}
		Map<String, Object> reply = Backend.ok();
		reply.put("NickName", name(user));
		reply.put("Avatar", user.avatar);
		reply.put("IsResult", 0);
		for (int i = 0; i < 3; i++) {
			double average = count == 0 ? 0 : Math.round(sums[i] * 10 / count) / 10.0;
			reply.put("Score0" + (witkey ? i + 4 : i + 1), average);
		}
		reply.put("PraiseRate", count == 0 ? "暂无评价" : Math.round(good * 100.0 / count) + "%");
		if (witkey) {
			double total = 0;
			int success = 0;
			for (Deal deal : store.deals) {
				if (deal.paid && user.id.equals(deal.workerId)) {
					total += amount(store, deal);
					success++;
				}
			}
			reply.put("LvImage", "");
			reply.put("MoneyTotal", total);
			reply.put("SuccessTotal", success);
		}
		return reply;
	}

	// ---- overview and task lists ----

	static final String[] PUBLISH_STATES = { "", "待托管", "待审核", "征稿中", "选稿中", "交付中", "待付款", "待评价", "已评价", "交易完成" };
	static final String[] JOIN_STATES = { "未中标", "投稿中", "交付中", "待付款", "待评价", "已评价", "交易完成" };
	static final String[] ORDER_STATES = { "待托管", "待发货", "待付款", "待评价", "已评价", "交易完成" };

	/** A task's state for its publisher, 1..9 as array_publishtask2 (2, waiting for review, is not reached here). */
	static int publishState(Store store, Store.Task task) {
		if (!taskTrusted(task)) {
			return 1;
		}
		if (taskWinner(store, task) == null) {
			return taskJoiners(task).isEmpty() ? 3 : 4;
		}
		Deal deal = taskDeal(store, task);
		if (!deal.paid) {
			return deal.deliveries.isEmpty() ? 5 : 6;
		}
		return !deal.employerCommented ? 7 : !deal.workerCommented ? 8 : 9;
	}

	/** A task's state for a participant, 1..6 as array_addtask; 0 when another's draft won. */
	static int joinState(Store store, Store.Task task, String userId) {
		String winner = taskWinner(store, task);
		if (winner == null) {
			return 1;
		}
		if (!winner.equals(userId)) {
			return 0;
		}
		Deal deal = taskDeal(store, task);
		if (!deal.paid) {
			return deal.deliveries.isEmpty() ? 2 : 3;
		}
		return !deal.workerCommented ? 4 : !deal.employerCommented ? 5 : 6;
	}

	/** A service order's state for one of its sides, ServeState 0..5 (filter index - 1 of array_buyservice). */
	static int orderState(Deal order, String userId) {
		if (!order.trusted) {
			return 0;
		}
		if (!order.paid) {
			return order.deliveries.isEmpty() ? 1 : 2;
		}
		boolean employer = userId.equals(order.employerId);
		boolean mine = employer ? order.employerCommented : order.workerCommented;
		boolean other = employer ? order.workerCommented : order.employerCommented;
		return !mine ? 3 : !other ? 4 : 5;
	}

	static boolean joined(Store store, Store.Task task, String userId) {
		return taskJoiners(task).contains(userId) || userId.equals(taskWinner(store, task));
	}

	/** AppTaskTotal GET: UserId → the four counts, the actions waiting in each list, and IsShop. */
	static Object transactionCounts(Store store, Backend.Call call) {
		Store.User user = store.user(call.s("UserId"));
		if (user == null) {
			return Backend.fail("请先登录");
		}
		int[] counts = new int[4];
		int[] actions = new int[4];
		for (Store.Task task : store.tasks) {
			if (user.id.equals(task.ownerId)) {
				counts[0]++;
				int state = publishState(store, task);
				if (state == 1 || state == 4 || state == 6 || state == 7) {
					actions[0]++;
				}
			} else if (joined(store, task, user.id)) {
				counts[1]++;
				int state = joinState(store, task, user.id);
				if (state >= 2 && state <= 4) {
					actions[1]++;
				}
			}
		}
		for (Deal deal : store.deals) {
			if (deal.objectType != 2) {
				continue;
			}
			int state = orderState(deal, user.id);
			if (user.id.equals(deal.employerId)) {
				counts[2]++;
				if (state == 0 || state == 2 || state == 3) {
					actions[2]++;
				}
			} else if (user.id.equals(deal.workerId)) {
				counts[3]++;
				if (state >= 1 && state <= 3) {
					actions[3]++;
				}
			}
		}
		boolean shop = false;
		for (Store.Serve serve : store.services) {
			shop |= user.id.equals(serve.sellerId);
		}
		Map<String, Object> reply = Backend.ok();
		reply.put("PublishTask", counts[0]);
		reply.put("ParticipatTask", counts[1]);
		reply.put("BuyService", counts[2]);
		reply.put("SellService", counts[3]);
		for (int i = 0; i < 4; i++) {
			reply.put("Operation" + (i + 1), actions[i]);
		}
		reply.put("IsShop", shop ? 1 : 0);
		return reply;
	}

	/** AppPublishTask GET with TaskState, NowPage, PageSize: the user's own tasks; TaskState 0 all, else that state. */
	static Object publishTaskList(Store store, Backend.Call call) {
		return taskList(store, call, true);
	}

	/** AppParticipatTask GET with TaskState, NowPage, PageSize: the tasks the user handed drafts to. */
	static Object participatTaskList(Store store, Backend.Call call) {
		return taskList(store, call, false);
	}

	private static Object taskList(Store store, Backend.Call call, boolean own) {
		Store.User user = store.user(call.s("UserId"));
		if (user == null) {
			return Backend.fail("请先登录");
		}
		int filter = call.i("TaskState");
		int[] counts = new int[own ? 10 : 7];
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Store.Task task : store.tasks) {
			if (own ? !user.id.equals(task.ownerId) : user.id.equals(task.ownerId) || !joined(store, task, user.id)) {
				continue;
			}
			int state = own ? publishState(store, task) : joinState(store, task, user.id);
			counts[0]++;
			if (state > 0) {
				counts[state]++;
			}
			if (filter != 0 && filter != state) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("TaskId", task.id);
			row.put("UserId", task.ownerId);
			row.put("Title", task.title);
			row.put("MoneyReward", money(taskMoney(task)));
			row.put("Submission", taskJoiners(task).size());
			row.put("PostDate", taskPostDate(task));
			row.put("State", state);
			row.put("StateName", (own ? PUBLISH_STATES : JOIN_STATES)[state]);
			row.put("IsTender", taskTender(task) ? 1 : 0);
			row.put("IsSetPayPwd", user.payPassword == null || user.payPassword.isEmpty() ? 0 : 1);
			row.put("IsAdequate", user.balance >= taskMoney(task) ? 1 : 0);
			rows.add(row);
		}
		Collections.reverse(rows);
		Map<String, Object> reply = Backend.ok();
		reply.put("TaskList", page(rows, call.i("NowPage"), call.i("PageSize")));
		reply.put("Total", counts[0]);
		if (own) {
			String[] keys = { "Trusteeship", "PendingAudit", "Submission", "Manuscript", "Delivery", "Payment", "Evaluation",
					"EndEvaluation", "EndTransaction" };
			for (int i = 0; i < keys.length; i++) {
				reply.put(keys[i], counts[i + 1]);
			}
		} else {
			String[] keys = { "Manuscript", "Delivery", "Payment", "Evaluation", "EndEvaluation", "EndTransaction" };
			for (int i = 0; i < keys.length; i++) {
				reply.put(keys[i], counts[i + 1]);
			}
		}
		return reply;
	}

	// ---- service orders ----

	/** GetMyServiceList: ServeType 0 bought, 1 sold; ServeState 0 all, else orders in state ServeState - 1. */
	static Object myServiceList(Store store, Backend.Call call) {
		Store.User user = store.user(call.s("UserId"));
		if (user == null) {
			return Backend.fail("请先登录");
		}
		boolean bought = call.i("ServeType") == 0;
		int filter = call.i("ServeState");
		int[] counts = new int[7];
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Deal order : store.deals) {
			if (order.objectType != 2 || !user.id.equals(bought ? order.employerId : order.workerId)) {
				continue;
			}
			int state = orderState(order, user.id);
			counts[0]++;
			counts[state + 1]++;
			if (filter != 0 && filter != state + 1) {
				continue;
			}
			Store.Serve serve = store.service(order.serveId);
			Store.User other = store.user(bought ? order.workerId : order.employerId);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ServeId", order.serveId);
			row.put("ServeImg", serve == null || serve.images.isEmpty() ? "" : serve.images.get(0));
			row.put("ServeTitle", serve == null ? "" : serve.title);
			row.put("ServeMoney", serve == null ? "" : money(serve.money));
			row.put("ServeState", state);
			row.put("UpdateDate", order.updateDate);
			row.put("NickName", name(other));
			row.put("OrderNo", order.objectId);
			row.put("Money", money(order.money));
			row.put("StateName", ORDER_STATES[state]);
			rows.add(row);
		}
		Collections.reverse(rows);
		Map<String, Object> reply = Backend.ok();
		String[] keys = { "Total", "Trusteeship", "Delivery", "Payment", "Evaluation", "EndEvaluation", "EndTransaction" };
		for (int i = 0; i < keys.length; i++) {
			reply.put(keys[i], counts[i]);
		}
		reply.put("MyServeList", page(rows, call.i("NowPage"), call.i("PageSize")));
		return reply;
	}

	/**
	 * PostServiceTrust: the buyer holds the order's money. IsCheck 1: no pay password; 3: the seller changed the price
	 * (NewMoney) since the buyer saw it; 2: the balance is too small. A wrong pay password holds nothing.
	 */
	static Object trustOrder(Store store, Backend.Call call) {
		Store.User buyer = store.user(call.s("UserId"));
		Deal order = deal(store, 2, call.s("ObjectId"));
		if (buyer == null) {
			return Backend.fail("请先登录");
		}
		if (order == null || !buyer.id.equals(order.employerId)) {
			return Backend.fail("订单不存在");
		}
		if (order.trusted) {
			return Backend.fail("订单已经托管");
		}
		Map<String, Object> reply;
		if (buyer.payPassword == null || buyer.payPassword.isEmpty()) {
			reply = Backend.fail("您尚未设置支付密码");
			reply.put("IsCheck", 1);
		} else if (Math.abs(call.d("Money") - order.money) > 0.001) {
			reply = Backend.fail("服务金额已被卖家修改");
			reply.put("IsCheck", 3);
			reply.put("NewMoney", money(order.money));
		} else if (!buyer.payPassword.equals(call.s("PayPwd"))) {
			reply = Backend.fail("支付密码错误");
			reply.put("IsCheck", 0);
		} else if (buyer.balance < order.money) {
			reply = Backend.fail("您的余额不足");
			reply.put("IsCheck", 2);
		} else {
			store.addEntry(buyer, 1, -order.money, "托管服务费用", "成功");
			order.held = order.money;
			order.trusted = true;
			Store.Serve sold = store.service(order.serveId);
			if (sold != null) {
				sold.sales++;
			}
			order.updateDate = now();
			reply = Backend.ok("托管成功");
			reply.put("IsCheck", 0);
		}
		return reply;
	}

	/** PostServiceMoney: the seller sets a new price on an order not yet held in trust. */
	static Object changeOrderMoney(Store store, Backend.Call call) {
		Deal order = deal(store, 2, call.s("ServeDetailId"));
		String userId = call.s("UserId");
		if (order == null || !order.workerId.equals(userId)) {
			return Backend.fail("订单不存在");
		}
		if (order.trusted) {
			return Backend.fail("订单已经托管，不能修改价格");
		}
		double money;
		try {
			money = Double.parseDouble(call.s("Money"));
		} catch (RuntimeException e) {
			money = 0;
		}
		if (money < 0.01) {
			return Backend.fail("请输入正确的金额");
		}
		order.money = Math.round(money * 100) / 100.0;
		order.updateDate = now();
		return Backend.ok("价格已修改");
	}

	/** PostServeDetailDel: either side cancels an order whose money is not yet held. */
	static Object cancelOrder(Store store, Backend.Call call) {
		Deal order = deal(store, 2, call.s("ServeDetailId"));
		String userId = call.s("UserId");
		if (order == null || !(order.employerId.equals(userId) || order.workerId.equals(userId))) {
			return Backend.fail("订单不存在");
		}
		if (order.trusted) {
			return Backend.fail("订单已经托管，不能取消");
		}
		store.deals.remove(order);
		return Backend.ok("订单已取消");
	}

	// ---- delivery and payment, of tasks (ObjectType 1) and orders (2) ----

	/** GetServeAttachment: the employer's view of the hand-ins; IsAnnex 1 once something is handed in and not yet paid. */
	static Object employerPayInfo(Store store, Backend.Call call) {
		Deal deal = deal(store, call.i("ObjectType"), call.s("ObjectId"));
		String userId = call.s("UserId");
		if (deal == null || !userId.equals(deal.employerId)) {
			return Backend.fail("交易不存在");
		}
		if (deal.workerId == null) {
			return Backend.fail("尚未选定交付人");
		}
		Store.User worker = store.user(deal.workerId);
		Map<String, Object> reply = Backend.ok();
		reply.put("Title", title(store, deal));
		reply.put("NickName", name(worker));
		reply.put("Phone", worker == null ? "" : worker.phone);
		reply.put("UserId", deal.workerId);
		reply.put("IsAnnex", !deal.deliveries.isEmpty() && !deal.paid ? 1 : 0);
		reply.put("FileList", rows(deal, true));
		return reply;
	}

	/** PayServeReward: with the pay password, the employer pays the held money to the worker. */
	static Object pay(Store store, Backend.Call call) {
		Store.User employer = store.user(call.s("UserId"));
		Deal deal = deal(store, call.i("ObjectType"), call.s("ObjectId"));
		if (employer == null || deal == null || !employer.id.equals(deal.employerId)) {
			return Backend.fail("交易不存在");
		}
		if (deal.paid) {
			return Backend.fail("已经付款");
		}
		if (!deal.trusted || deal.deliveries.isEmpty()) {
			return Backend.fail("对方尚未交付");
		}
		if (employer.payPassword == null || !employer.payPassword.equals(call.s("PayPwd"))) {
			return Backend.fail("支付密码错误");
		}
		Store.User worker = store.user(deal.workerId);
		store.addEntry(worker, 1, deal.objectType == 2 ? deal.held : taskMoney(store.task(deal.objectId)), "收到报酬", "成功");
		deal.held = 0;
		deal.paid = true;
		deal.updateDate = now();
		Map<String, Object> reply = Backend.ok("付款成功");
		reply.put("UserId", deal.workerId);
		return reply;
	}

	/** GetServeDelivery: the worker's view before handing in: the task or order and its employer. */
	static Object workerPayInfo(Store store, Backend.Call call) {
		Deal deal = workerDeal(store, call);
		if (deal == null) {
			return Backend.fail("交易不存在");
		}
		if (!deal.trusted) {
			return Backend.fail("对方尚未托管");
		}
		Store.User employer = store.user(deal.employerId);
		Map<String, Object> reply = Backend.ok();
		reply.put("Title", title(store, deal));
		reply.put("NickName", name(employer));
		reply.put("Phone", employer == null ? "" : employer.phone);
		reply.put("UserId", deal.employerId);
		return reply;
	}

	/** PostServeAttachment: keeps the Annex (Base64) as Attachment.AttachmentSuffix and serves it; FileId names it. */
	static Object uploadAttachment(Store store, Backend.Call call) {
		Deal deal = workerDeal(store, call);
		if (deal == null || !deal.trusted || deal.paid) {
			return Backend.fail("不能上传");
		}
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(call.params.get("Annex"));
		} catch (RuntimeException e) {
			data = new byte[0];
		}
		if (data.length == 0) {
			return Backend.fail("文件为空");
		}
		Deal.Attachment attachment = new Deal.Attachment();
		attachment.id = store.newId();
		attachment.uploaderId = deal.workerId;
		attachment.name = call.s("Attachment") + "." + call.s("AttachmentSuffix");
		String safe = attachment.name.replaceAll("[^A-Za-z0-9._-]", "_");
		attachment.fileName = attachment.id + "_" + safe;
		attachment.url = store.putFile("deal" + attachment.id + "/" + safe, data);
		deal.pending.add(attachment);
		Map<String, Object> reply = Backend.ok();
		reply.put("FileId", attachment.id);
		return reply;
	}

	/** PostServeAttachmentDel: removes a file uploaded and not yet handed in. */
	static Object deleteAttachment(Store store, Backend.Call call) {
		Deal deal = workerDeal(store, call);
		if (deal != null) {
			for (Deal.Attachment attachment : deal.pending) {
				if (attachment.id.equals(call.s("AttachmentId"))) {
					deal.pending.remove(attachment);
					store.files.remove(attachment.url.substring(attachment.url.indexOf("/files/") + 7));
					return Backend.ok("删除成功");
				}
			}
		}
		return Backend.fail("文件不存在");
	}

	/** PostServeDelivery: hands in the files uploaded since the last hand-in, with ReMark; needs one or the other. */
	static Object deliver(Store store, Backend.Call call) {
		Deal deal = workerDeal(store, call);
		if (deal == null || !deal.trusted) {
			return Backend.fail("交易不存在");
		}
		if (deal.paid) {
			return Backend.fail("已经付款，无需交付");
		}
		String remark = call.s("ReMark") == null ? "" : call.s("ReMark").trim();
		if (deal.pending.isEmpty() && remark.isEmpty()) {
			return Backend.fail("请上传源文件或者填写留言");
		}
		Deal.Delivery delivery = new Deal.Delivery();
		delivery.remark = remark;
		delivery.postDate = now();
		delivery.files.addAll(deal.pending);
		deal.pending.clear();
		deal.deliveries.add(delivery);
		deal.updateDate = delivery.postDate;
		return Backend.ok("提交成功");
	}

	/** GetServeDeliveryList: the hand-ins, newest first, for either side. */
	static Object deliveryList(Store store, Backend.Call call) {
		Deal deal = deal(store, call.i("ObjectType"), call.s("ObjectId"));
		String userId = call.s("UserId");
		if (deal == null || !(userId.equals(deal.employerId) || userId.equals(deal.workerId))) {
			return Backend.fail("交易不存在");
		}
		Map<String, Object> reply = Backend.ok();
		reply.put("List", rows(deal, false));
		return reply;
	}

	/**
	 * The hand-ins as rows, newest first: a file row per file, the first carrying the remark; a remark alone is a row
	 * without a file. For downloads (EmployerPay) a row names the saved file and its URL.
	 */
	private static List<Map<String, Object>> rows(Deal deal, boolean download) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = deal.deliveries.size() - 1; i >= 0; i--) {
			Deal.Delivery delivery = deal.deliveries.get(i);
			int count = Math.max(1, delivery.files.size());
			for (int j = 0; j < count; j++) {
				Deal.Attachment file = j < delivery.files.size() ? delivery.files.get(j) : null;
				boolean remark = j == 0 && !delivery.remark.isEmpty();
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("AttachmentName", file == null ? "" : download ? file.fileName : file.name);
				if (download) {
					row.put("AttachmentPath", file == null ? "" : file.url);
				} else {
					row.put("PostDate", delivery.postDate);
				}
				row.put("ReMark", remark ? delivery.remark : "");
				row.put("IsReMark", remark ? 1 : 0);
				row.put("IsUpload", file == null ? 0 : 1);
				rows.add(row);
			}
		}
		return rows;
	}

	// ---- helpers ----

	/** The deal of a task (made once it has a winner or trust) or an order. */
	static Deal deal(Store store, int objectType, String objectId) {
		if (objectType == 1) {
			Store.Task task = store.task(objectId);
			return task == null ? null : taskDeal(store, task);
		}
		for (Deal deal : store.deals) {
			if (deal.objectType == 2 && deal.objectId.equals(objectId)) {
				return deal;
			}
		}
		return null;
	}

	/** A task's deal, its parties and trust kept in step with the task. */
	static Deal taskDeal(Store store, Store.Task task) {
		Deal found = null;
		for (Deal deal : store.deals) {
			if (deal.objectType == 1 && deal.objectId.equals(task.id)) {
				found = deal;
			}
		}
		if (found == null) {
			found = new Deal();
			found.objectType = 1;
			found.objectId = task.id;
			found.postDate = taskPostDate(task);
			store.deals.add(found);
		}
		found.employerId = task.ownerId;
		found.workerId = taskWinner(store, task);
		found.trusted = taskTrusted(task);
		return found;
	}

	private static Deal workerDeal(Store store, Backend.Call call) {
		Deal deal = deal(store, call.i("ObjectType"), call.s("ObjectId"));
		return deal != null && deal.workerId != null && deal.workerId.equals(call.s("UserId")) ? deal : null;
	}

	private static double amount(Store store, Deal deal) {
		return deal.objectType == 2 ? deal.money : taskMoney(store.task(deal.objectId));
	}

	private static String title(Store store, Deal deal) {
		if (deal.objectType == 1) {
			return store.task(deal.objectId).title;
		}
		Store.Serve serve = store.service(deal.serveId);
		return serve == null ? "" : serve.title;
	}

	static String name(Store.User user) {
		if (user == null) {
			return "";
		}
		return user.nickName == null || user.nickName.isEmpty() ? user.phone : user.nickName;
	}

	/** A price as the app shows it: "100", "99.5". */
	static String money(double money) {
		return money == Math.rint(money) ? String.valueOf((long) money) : String.format(Locale.US, "%.2f", money).replaceAll("0$", "");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	/** Page nowPage (1-based) of pageSize; an empty list past the end. */
	static <T> List<T> page(List<T> all, int nowPage, int pageSize) {
		int size = pageSize > 0 ? pageSize : all.size();
		int from = Math.max(0, (Math.max(nowPage, 1) - 1) * size);
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}
}
