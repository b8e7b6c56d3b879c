// Part of the stand-in for the app's backend, which can't be had here (see Backend).
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The calls of funds (overview, recharge orders, withdrawals, statement, bank cards, cities) and of
 * messages and feedback. Money moves only through Store.addEntry.
 */
class FundsApi {

	private static final Gson GSON = new Gson();

	static void register(final Backend backend) {
		final Store store = backend.store;

		// One name, four forms, told apart by the key that carries the user id.
		backend.on("AppUserFund", call -> {
			if (call.has("Uid")) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Store.Card card : cards(store, call.s("Uid"))) {
					list.add(card(card));
				}
				return list;
			}
			Store.User user = store.user(call.s(call.has("UserUid") ? "UserUid" : call.has("Id") ? "Id" : "UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (call.has("UserUid")) {
				return user.idCardState == 1 ? Backend.ok(user.idCardName) : Backend.fail("您尚未通过身份认证");
			}
			Map<String, Object> reply = Backend.ok();
			reply.put("ExtractCurrency", money(user.balance));
			if (call.has("Id")) {
				List<Store.Card> cards = cards(store, user.id);
				Store.Card card = defaultCard(cards);
				reply.put("CardNum", String.valueOf(cards.size()));
				reply.put("Num", String.valueOf(withdrawalsThisMonth(store, user)));
				reply.put("IsDefault", card != null);
				reply.put("DefaultCardId", card == null ? "" : card.id);
				if (card != null) {
					reply.put("Bank", card.bank);
					reply.put("CardImgUrl", card.imageUrl);
					reply.put("CardNumber", card.number);
				}
				return reply;
			}
			reply.put("Avatar", user.avatar);
			reply.put("NickName", user.nickName);
			reply.put("Phone", user.phone);
			reply.put("TotalBalance", money(user.balance + user.frozen));
			reply.put("Balance", money(user.balance));
			reply.put("FrozenAmount", money(user.frozen));
			return reply;
		});

		// SetStatus as the app reads it: 0 no pay password, 1 identity not verified, 2 under review,
		// 3 turned down, 4 may withdraw.
		backend.on("AppUserState", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			int status = user.payPassword == null ? 0
					: user.idCardState == 1 ? 4 : user.idCardState == 3 ? 2 : user.idCardState == 2 ? 3 : 1;
			Map<String, Object> reply = Backend.ok();
			reply.put("SetStatus", status);
			return reply;
		});

		backend.on("POST AppRecharge", call -> {
			Object order = order(store, call, "银联");
			if (!(order instanceof Store.Order)) {
				return order;
			}
			Map<String, Object> reply = Backend.ok("订单已生成");
			reply.put("OrderNumber", ((Store.Order) order).tn);
			return reply;
		});

		// The order number carries WeChat's pay parameters as JSON text, as the app parses it.
		backend.on("POST AppWxPay", call -> {
			Object order = order(store, call, "微信");
			if (!(order instanceof Store.Order)) {
				return order;
			}
			String tn = ((Store.Order) order).tn;
			Map<String, Object> pay = new LinkedHashMap<String, Object>();
			pay.put("appid", store.seed.getAsJsonObject("fundsWeChat").get("appid").getAsString());
			pay.put("noncestr", Backend.md5(tn).substring(0, 16));
			pay.put("package", "Sign=WXPay");
			pay.put("partnerid", store.seed.getAsJsonObject("fundsWeChat").get("partnerid").getAsString());
			pay.put("prepayid", "wx" + tn);
			pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			StringBuilder signed = new StringBuilder();
			for (Map.Entry<String, Object> e : pay.entrySet()) {
				signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
			pay.put("sign", Backend.md5(signed.toString()).toUpperCase());
			pay.put("retcode", 0);
			Map<String, Object> reply = Backend.ok("订单已生成");
			reply.put("OrderNumber", GSON.toJson(pay));
			return reply;
		});

		backend.on("GET AppWithdrawals", call -> {
			JsonObject rule = rule(store, call.s("MethodsId"));
			if (rule == null) {
				return Backend.fail("不支持的提现方式");
			}
			Map<String, Object> reply = Backend.ok();
			for (Map.Entry<String, JsonElement> e : rule.entrySet()) {
				reply.put(e.getKey(), e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber()
						? e.getValue().getAsDouble() : e.getValue().getAsString());
			}
			return reply;
		});

		backend.on("POST AppWithdrawals", call -> {
			Store.User user = store.user(call.s("UserId"));
			JsonObject rule = rule(store, call.s("Type"));
			Store.Card card = card(store, call.s("BankCardId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (rule == null) {
				return Backend.fail("不支持的提现方式");
			}
			if (card == null || !card.userId.equals(user.id)) {
				return Backend.fail("请选择银行卡");
			}
			if (user.idCardState != 1) {
				return Backend.fail("您的身份尚未认证");
			}
			if (user.payPassword == null || !user.payPassword.equals(call.s("PayPwd"))) {
				return Backend.fail("支付密码错误");
			}
			double amount = parse(call.s("Money"));
			if (amount < rule.get("MinAmount").getAsDouble()) {
				return Backend.fail("提现金额不能低于" + plain(rule.get("MinAmount").getAsDouble()) + "元");
			}
			if (amount > rule.get("MaxAmount").getAsDouble()) {
				return Backend.fail("单笔提现金额不能超过" + plain(rule.get("MaxAmount").getAsDouble()) + "元");
			}
			if (amount > user.balance) {
				return Backend.fail("可提现余额不足");
			}
			double fee = Math.max(round(amount * rule.get("Rate").getAsDouble()), rule.get("MinCost").getAsDouble());
			synchronized (store) {
				Store.Entry entry = store.addEntry(user, 3, -amount, "提现", "处理中");
				entry.bankName = card.bank;
				entry.bankCard = tail(card.number);
				entry.fee = fee;
				user.frozen = round(user.frozen + amount);
			}
			store.addMessage(user, "提现申请已提交", "您申请提现" + money(amount) + "元至" + card.bank + "尾号"
					+ tail(card.number) + "的银行卡，服务费" + money(fee) + "元，实际到账" + money(amount - fee)
					+ "元，预计1-3个工作日到账。");
			return Backend.ok("提现申请已提交");
		});

		// Type: 1 all, 2 income, 3 expense, 4 recharges, 5 withdrawals (array_payment's rows).
		// Time: 0 all, 1/3/6 the last so many months, 7 older than six months (array_alltime's rows).
		backend.on("AppPaymentDetails", call -> {
			int type = call.i("Type");
			int time = call.i("Time");
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, -(time == 7 ? 6 : time));
			long since = calendar.getTimeInMillis();
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (int i = store.entries.size() - 1; i >= 0; i--) {
				Store.Entry entry = store.entries.get(i);
				boolean typeOk = type <= 1 || type == 2 && entry.amount > 0 || type == 3 && entry.amount < 0
						|| type == 4 && entry.typeId == 2 || type == 5 && entry.typeId == 3;
				boolean timeOk = time == 0 || (time == 7 ? entry.time < since : entry.time >= since);
				if (entry.userId.equals(call.s("UserId")) && typeOk && timeOk) {
					all.add(entry(entry));
				}
			}
			return page(all, call.i("IndexPage"), call.i("PageSize"));
		});

		backend.on("GET AppBankCard", call -> {
			if (call.has("Id") || call.has("BankCardId")) {
				Store.Card card = card(store, call.s(call.has("Id") ? "Id" : "BankCardId"));
				if (card == null) {
					return Backend.fail("银行卡不存在");
				}
				if (call.has("BankCardId")) {
					store.cards.remove(card);
					return Backend.ok("银行卡已删除");
				}
				makeDefault(store, card);
				return Backend.ok("已设为默认银行卡");
			}
			List<Map<String, Object>> banks = new ArrayList<Map<String, Object>>();
			for (JsonElement e : store.seed.getAsJsonArray("fundsBanks")) {
				Map<String, Object> bank = new LinkedHashMap<String, Object>();
				bank.put("BasicDataId", e.getAsJsonObject().get("BasicDataId").getAsString());
				bank.put("DisplayName", e.getAsJsonObject().get("DisplayName").getAsString());
				bank.put("CardImgUrl", "");
				banks.add(bank);
			}
			return banks;
		});

		backend.on("POST AppBankCard", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			if (user.idCardState != 1 || !Objects.equals(user.idCardName, call.s("FullName"))) {
				return Backend.fail("持卡人姓名与认证姓名不一致");
			}
			String[] city = String.valueOf(call.s("City")).split(",");
			if (city.length != 2 || city(store, city[0], "0") == null || city(store, city[1], city[0]) == null) {
				return Backend.fail("请选择开户城市");
			}
			JsonObject bank = null;
			for (JsonElement e : store.seed.getAsJsonArray("fundsBanks")) {
				if (e.getAsJsonObject().get("BasicDataId").getAsString().equals(call.s("Bank"))) {
					bank = e.getAsJsonObject();
				}
			}
			if (bank == null) {
				return Backend.fail("请选择银行");
			}
			String branch = call.s("AccountingBranch") == null ? "" : call.s("AccountingBranch").trim();
			if (branch.isEmpty()) {
				return Backend.fail("请填写开户网点");
			}
			String number = String.valueOf(call.s("CardNumber"));
			if (!number.matches("\\d{16,19}")) {
				return Backend.fail("银行卡号码必须为16-19位数字");
			}
			List<Store.Card> cards = cards(store, user.id);
			for (Store.Card other : cards) {
				if (other.number.equals(number)) {
					return Backend.fail("该银行卡已绑定");
				}
			}
			Store.Card card = new Store.Card();
			card.id = store.newId();
			card.userId = user.id;
			card.bankId = bank.get("BasicDataId").getAsString();
			card.bank = bank.get("DisplayName").getAsString();
			card.imageUrl = "";
			card.number = number;
			card.branch = branch;
			card.city = call.s("City");
			card.fullName = call.s("FullName");
			store.cards.add(card);
			if (call.i("IsDefault") == 1 || cards.isEmpty()) {
				makeDefault(store, card);
			}
			store.addMessage(user, "银行卡绑定成功", "您已成功绑定" + card.bank + "尾号" + tail(number) + "的银行卡。");
			return Backend.ok("银行卡添加成功");
		});

		// FatherId 0 gives the provinces, a province's CityID its cities.
		backend.on("AppCity", call -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (JsonElement e : store.seed.getAsJsonArray("fundsCities")) {
				JsonObject city = e.getAsJsonObject();
				if (city.get("FatherId").getAsString().equals(call.s("FatherId"))) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("CityID", city.get("CityID").getAsString());
					item.put("CityName", city.get("CityName").getAsString());
					list.add(item);
				}
			}
			return list;
		});

		// GET: a page of the user's messages, or one message (which marks it read). POST: clear all.
		backend.on("GET AppMessgeRead", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (call.has("MessageId")) {
				Store.Message message = message(store, call.s("MessageId"), call.s("UserId"));
				if (message == null || user == null) {
					return Backend.fail("消息不存在或已被删除");
				}
				message.read = true;
				Map<String, Object> reply = Backend.ok();
				reply.put("Title", message.title);
				reply.put("PostDate", date(message.time));
				reply.put("Content", message.content);
				reply.put("UserName", user.nickName == null || user.nickName.isEmpty() ? user.phone : user.nickName);
				return reply;
			}
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (int i = store.messages.size() - 1; i >= 0; i--) {
				Store.Message message = store.messages.get(i);
				if (message.userId.equals(call.s("UserId"))) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("MessageID", message.id);
					item.put("Title", message.title);
					item.put("PostDate", date(message.time));
					item.put("MsgState", message.read);
					all.add(item);
				}
			}
			return page(all, call.i("NowPage"), call.i("PageSize"));
		});

		backend.on("POST AppMessgeRead", call -> {
			if (store.user(call.s("UserId")) == null) {
				return Backend.fail("用户不存在");
			}
			synchronized (store) {
				store.messages.removeIf(message -> message.userId.equals(call.s("UserId")));
			}
			return Backend.ok("消息已清空");
		});

		// POST deletes one message; GET is the feedback form (the text comes as Conent).
		backend.on("POST AppMessge", call -> {
			Store.Message message = message(store, call.s("MessageId"), call.s("UserId"));
			if (message == null) {
				return Backend.fail("消息不存在或已被删除");
			}
			store.messages.remove(message);
			return Backend.ok("删除成功");
		});

		backend.on("GET AppMessge", call -> {
			String text = call.s("Conent") == null ? "" : call.s("Conent").trim();
			if (store.user(call.s("UserId")) == null) {
				return Backend.fail("用户不存在");
			}
			if (text.isEmpty()) {
				return Backend.fail("请输入反馈内容");
			}
			store.feedback.add(new String[] { call.s("UserId"), text });
			return Backend.ok("感谢您的反馈");
		});
	}

	/** A new unpaid order of the user for Money, or the failure to answer. */
	private static Object order(Store store, Backend.Call call, String platform) {
		Store.User user = store.user(call.s("UserId"));
		if (user == null) {
			return Backend.fail("用户不存在");
		}
		double amount = parse(call.s("Money"));
		if (!(amount > 0) || round(amount) != amount) {
			return Backend.fail("请输入正确的充值金额");
		}
		Store.Order order = new Store.Order();
		order.tn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + store.newId();
		order.userId = user.id;
		order.money = amount;
		order.platform = platform;
		store.orders.add(order);
		return order;
	}

	private static List<Store.Card> cards(Store store, String userId) {
		List<Store.Card> list = new ArrayList<Store.Card>();
		for (Store.Card card : store.cards) {
			if (card.userId.equals(userId)) {
				list.add(card);
			}
		}
		return list;
	}

	private static Store.Card card(Store store, String id) {
		for (Store.Card card : store.cards) {
			if (card.id.equals(id)) {
				return card;
			}
		}
		return null;
	}

	private static Store.Card defaultCard(List<Store.Card> cards) {
		for (Store.Card card : cards) {
			if (card.isDefault) {
				return card;
			}
		}
		return null;
	}

	private static void makeDefault(Store store, Store.Card card) {
		for (Store.Card other : cards(store, card.userId)) {
			other.isDefault = other == card;
		}
	}

	private static Map<String, Object> card(Store.Card card) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("Id", card.id);
		item.put("Bank", card.bank);
		item.put("CardNumber", card.number);
		item.put("CardImgUrl", card.imageUrl);
		item.put("IsDefault", card.isDefault);
		item.put("AccountingBranch", card.branch);
		return item;
	}

	private static JsonObject rule(Store store, String methodsId) {
		for (JsonElement e : store.seed.getAsJsonArray("fundsWithdrawal")) {
			if (e.getAsJsonObject().get("TariffRulesID").getAsString().equals(methodsId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject city(Store store, String id, String fatherId) {
		for (JsonElement e : store.seed.getAsJsonArray("fundsCities")) {
			JsonObject city = e.getAsJsonObject();
			if (city.get("CityID").getAsString().equals(id) && city.get("FatherId").getAsString().equals(fatherId)) {
				return city;
			}
		}
		return null;
	}

	private static Store.Message message(Store store, String id, String userId) {
		for (Store.Message message : store.messages) {
			if (message.id.equals(id) && message.userId.equals(userId)) {
				return message;
			}
		}
		return null;
	}

	private static int withdrawalsThisMonth(Store store, Store.User user) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		int count = 0;
		for (Store.Entry entry : store.entries) {
			if (entry.userId.equals(user.id) && entry.typeId == 3 && entry.time >= calendar.getTimeInMillis()) {
				count++;
			}
		}
		return count;
	}

	private static Map<String, Object> entry(Store.Entry entry) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("Id", entry.id);
		item.put("TypeId", entry.typeId);
		item.put("Type", entry.amount > 0 ? "收入" : "支出");
		item.put("Content", entry.content);
		item.put("State", entry.state);
		item.put("Amount", money(entry.amount));
		item.put("Balance", money(entry.balance));
		item.put("PostDate", date(entry.time));
		item.put("RechargePlatform", entry.platform);
		item.put("BankName", entry.bankName);
		item.put("BankCard", entry.bankCard == null ? null : "**** **** **** " + entry.bankCard);
		item.put("Fee", money(entry.fee));
		item.put("ActuallyAmount", money(Math.abs(entry.amount) - entry.fee));
		return item;
	}

	/** Page (1-based) of the list; an empty page past its end. */
	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(page - 1, 0) * size;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(from + size, all.size())));
	}

	private static double parse(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	/** 10.0 as "10", 10.5 as "10.5". */
	private static String plain(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	private static String tail(String number) {
		return number.length() < 4 ? number : number.substring(number.length() - 4);
	}

	private static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
