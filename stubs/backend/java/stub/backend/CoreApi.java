// Part of the stand-in for the app's backend, which can't be had here (see Backend).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The calls of the start screens: the task list, the service market, the user center; and the
 * update file with the APK it names. The seed's core* keys give the start's users, tasks, services,
 * the filters' money and deadline ranges, and the version on offer.
 */
class CoreApi {

	static final String DATE = "yyyy-MM-dd HH:mm";
	private static final long DAY = 24L * 3600 * 1000;

	static void register(final Backend backend) {
		final Store store = backend.store;
		seed(store);

		// 抢任务: newest first, filtered by category, transaction mode, reward, trust and deadline.
		backend.onService("GetRobTaskList", call -> {
			int page = call.i("NowPage"), size = call.i("PageSize");
			if (page < 1 || size < 1) {
				return Backend.fail("分页参数错误");
			}
			int category = call.i("CategoryId"), mode = call.i("TransactionMode"), money = call.i("MoneyRange"),
					trust = call.i("TrustState"), date = call.i("DateRange");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			int skip = (page - 1) * size;
			for (int i = store.tasks.size() - 1; i >= 0 && rows.size() < size; i--) {
				Store.Task task = store.tasks.get(i);
				if ((category != 0 && !inCategory(store, task.categoryId, category))
						|| (mode == 1 && task.mode != 0) || (mode == 2 && task.mode != 1)
						|| (money != 0 && (task.mode == 1 || !inMoneyRange(store, money, task.money)))
						|| (trust == 1 && !task.trust) || (trust == 2 && task.trust)
						|| (date != 0 && !inDateRange(store, date, task.finishDate))) {
					continue;
				}
				if (skip > 0) {
					skip--;
					continue;
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("TaskID", task.id);
				row.put("Title", task.title);
				row.put("MoneyReward", task.mode == 1 ? "面议" : yuan(task.money));
				row.put("FinishDate", task.finishDate);
				row.put("Submission", task.submissions);
				row.put("TrustState", task.trust ? "已托管" : "未托管");
				row.put("TransactionMode", task.mode == 1 ? "招标任务" : "单人悬赏");
				rows.add(row);
			}
			Map<String, Object> reply = Backend.ok();
			reply.put("TaskList", rows);
			return reply;
		});

		// 服务市场: newest first, filtered by category and price.
		backend.onService("GetServiceList", call -> {
			int page = call.i("NowPage"), size = call.i("PageSize");
			if (page < 1 || size < 1) {
				return Backend.fail("分页参数错误");
			}
			int category = call.i("CategoryId"), money = call.i("MoneyRange");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			int skip = (page - 1) * size;
			for (int i = store.services.size() - 1; i >= 0 && rows.size() < size; i--) {
				Store.Serve serve = store.services.get(i);
				if ((category != 0 && !inCategory(store, serve.categoryId, category))
						|| (money != 0 && !inMoneyRange(store, money, serve.money))) {
					continue;
				}
				if (skip > 0) {
					skip--;
					continue;
				}
				Store.User seller = store.user(serve.sellerId);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("ServeId", serve.id);
				row.put("ServeImg", serve.images.isEmpty() ? "" : serve.images.get(0));
				row.put("ServeTitle", serve.title);
				row.put("ServeMoney", yuan(serve.money));
				row.put("GoodRate", serve.goodRate);
				row.put("SalesVolume", serve.sales);
				row.put("NickName", seller == null ? "" : seller.nickName);
				rows.add(row);
			}
			Map<String, Object> reply = Backend.ok();
			reply.put("ServeList", rows);
			return reply;
		});

		// 用户中心: the header and the badges of the signed-in user.
		backend.on("AppUserLogin", call -> {
			Store.User user = store.user(call.s("UserId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			int published = 0, toReview = 0;
			for (Store.Task task : store.tasks) {
				if (user.id.equals(task.ownerId)) {
					published++;
				}
				if (task.pendingReview) {
					toReview++;
				}
			}
			Map<String, Object> reply = Backend.ok();
			reply.put("Avatar", user.avatar);
			reply.put("NickName", user.nickName);
			reply.put("PhoneNumber", user.phone);
			reply.put("LevelImgUrl", user.levelImg);
			reply.put("IsRenZheng", user.idCardState == 1 ? 1 : 0);
			reply.put("IsModerator", user.moderator);
			reply.put("ModeratorTotal", user.moderator == 1 ? toReview : 0);
			reply.put("TaskTotal", published);
			int unread = 0;
			for (Store.Message message : store.messages) {
				unread += message.userId.equals(user.id) && !message.read ? 1 : 0;
			}
			reply.put("MsgTotal", unread);
			return reply;
		});
	}

	/** The seed's users, tasks, services and update file, with pictures and the APK made here. */
	private static void seed(Store store) {
		JsonObject seed = store.seed;
		int picture = 0;
		for (JsonElement e : array(seed, "coreUsers")) {
			JsonObject o = e.getAsJsonObject();
			Store.User user = store.addUser(o.get("phone").getAsString(), Backend.md5(o.get("password").getAsString()));
			user.nickName = o.get("nickName").getAsString();
			user.avatar = store.putFile("avatar-" + user.id + ".png", png(o.get("color").getAsString(), 96));
			user.levelImg = o.has("level") ? store.putFile("level-" + o.get("level").getAsInt() + ".png", png("ffb300", 36)) : "";
			user.idCardState = o.has("renZheng") ? o.get("renZheng").getAsInt() : 0;
			user.moderator = o.has("moderator") ? o.get("moderator").getAsInt() : 0;
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.CHINA);
		for (JsonElement e : array(seed, "coreTasks")) {
			JsonObject o = e.getAsJsonObject();
			Store.Task task = new Store.Task();
			task.id = store.newId();
			task.ownerId = store.userByPhone(o.get("owner").getAsString()).id;
			task.title = o.get("title").getAsString();
			task.mode = o.get("mode").getAsInt();
			task.money = task.mode == 1 ? 0 : o.get("money").getAsDouble();
			task.trust = o.get("trust").getAsBoolean();
			task.categoryId = o.get("categoryId").getAsInt();
			task.finishDate = format.format(System.currentTimeMillis() + o.get("finishInDays").getAsInt() * DAY);
			task.submissions = o.get("submissions").getAsInt();
			task.pendingReview = o.has("pendingReview") && o.get("pendingReview").getAsBoolean();
			store.tasks.add(task);
		}
		for (JsonElement e : array(seed, "coreServices")) {
			JsonObject o = e.getAsJsonObject();
			Store.Serve serve = new Store.Serve();
			serve.id = store.newId();
			serve.sellerId = store.userByPhone(o.get("seller").getAsString()).id;
			serve.title = o.get("title").getAsString();
			serve.money = o.get("money").getAsDouble();
			serve.categoryId = o.get("categoryId").getAsInt();
			serve.goodRate = o.get("goodRate").getAsDouble();
			serve.sales = o.get("sales").getAsInt();
			serve.images.add(store.putFile("serve-" + serve.id + ".png", png(o.get("color").getAsString(), 144)));
			store.services.add(serve);
		}
		if (seed.has("coreUpdate")) {
			JsonObject o = seed.getAsJsonObject("coreUpdate");
			store.update.put("version", o.get("version").getAsString());
			store.update.put("desc", o.get("desc").getAsString());
			store.update.put("apkurl", store.putFile("galvolia.apk", apk(o.get("apkKb").getAsInt())));
		}
	}

	private static JsonArray array(JsonObject seed, String key) {
		return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
	}

	/** coreMoneyRanges[index]: min (inclusive) and max (exclusive) in yuan, either may be absent. */
	static boolean inMoneyRange(Store store, int index, double money) {
		JsonArray ranges = array(store.seed, "coreMoneyRanges");
		if (index < 0 || index >= ranges.size()) {
			return false;
		}
		JsonObject range = ranges.get(index).getAsJsonObject();
		return (!range.has("min") || money >= range.get("min").getAsDouble())
				&& (!range.has("max") || money < range.get("max").getAsDouble());
	}

	/** coreDateRanges[index]: days from now to the deadline, more than minDays and at most maxDays. */
	static boolean inDateRange(Store store, int index, String finishDate) {
		JsonArray ranges = array(store.seed, "coreDateRanges");
		if (index < 0 || index >= ranges.size() || finishDate == null) {
			return false;
		}
		long left;
		try {
			left = new SimpleDateFormat(DATE, Locale.CHINA).parse(finishDate).getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
		JsonObject range = ranges.get(index).getAsJsonObject();
		return left >= 0 && (!range.has("minDays") || left > range.get("minDays").getAsLong() * DAY)
				&& (!range.has("maxDays") || left <= range.get("maxDays").getAsLong() * DAY);
	}

	static String yuan(double money) {
		return money == Math.rint(money) ? "¥" + (long) money : String.format(Locale.CHINA, "¥%.2f", money);
	}

	/** A square PNG of one colour (RRGGBB). */
	static byte[] png(String rgb, int size) {
		int colour = Integer.parseInt(rgb, 16);
		byte[] raw = new byte[size * (1 + 3 * size)];
		for (int y = 0, p = 0; y < size; y++) {
			raw[p++] = 0;
			for (int x = 0; x < size; x++) {
				raw[p++] = (byte) (colour >> 16);
				raw[p++] = (byte) (colour >> 8);
				raw[p++] = (byte) colour;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			idat.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", new byte[] { 0, 0, (byte) (size >> 8), (byte) size, 0, 0, (byte) (size >> 8), (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes();
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, data.length);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** An APK-shaped file (a zip) of about kb kilobytes. */
	static byte[] apk(int kb) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write("<manifest package=\"com.galvolia\"/>".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("classes.dex"));
			byte[] body = new byte[kb * 1024];
			new Random(kb).nextBytes(body);
			zip.write(body);
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The category picked, or one of its children when a parent was picked (its "全部"). */
	static boolean inCategory(Store store, int categoryId, int picked) {
		if (categoryId == picked) {
			return true;
		}
		for (JsonElement parent : array(store.seed, "categories")) {
			JsonObject o = parent.getAsJsonObject();
			if (o.get("CategoryId").getAsInt() == picked) {
				for (JsonElement child : o.getAsJsonArray("Children")) {
					if (child.getAsJsonObject().get("CategoryId").getAsInt() == categoryId) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
