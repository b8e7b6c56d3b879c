// Part of the stand-in for the app's backend, which can't be had here (see Backend).
package stub.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's state, in memory: what users did through the app, on top of the seed file
 * (backend-seed.json) that holds what the app can only read.
 */
public class Store {

	public static class User {
		public String id;
		public String phone;
		/** MD5 text as the app sends it. */
		public String password;
		public String nickName = "";
		public String avatar = "";
		/** core: the level picture's URL ("" hides it). */
		public String levelImg = "";
		/** core: 1 for a moderator, who reviews tasks. */
		public int moderator;
		// profile: renames made, new-message push, identity (0 none, 3 waiting, 1 verified, 2 rejected)
		public int nickNameChanges;
		public boolean pushOn = true;
		public int idCardState;
		public String idCardName;
		public String idCardNumber;
		public String idCardFront;
		public String idCardBack;
		public String idCardCause;
		/** account: the pay password, MD5 text as the app sends it; null until set. */
		public String payPassword;
		/** account: the BasicDataID of the security question; null until set. */
		public String safeQuestionId;
		/** account: the answer to the security question. */
		public String safeAnswer;
		/** account: the referrer's phone given at registration, or null. */
		public String promoter;
		/** account: the new phone whose code AppUpdatePhone texted, until AppPhoneEdit binds it. */
		public String newPhone;
		// funds: money in yuan; balance is what can be spent or withdrawn, frozen is held back
		public double balance;
		public double frozen;
	}

	public static class Task {
		public String id;
		public String ownerId;
		public String title;
		/** core: the reward in yuan; 0 when bidding. */
		public double money;
		/** core: 0 单人悬赏, 1 招标任务 (面议). */
		public int mode;
		/** core: the reward is held in trust (已托管). */
		public boolean trust;
		/** core */
		public int categoryId;
		/** core: the deadline, "yyyy-MM-dd HH:mm". */
		public String finishDate;
		/** core: drafts handed in. */
		public int submissions;
		/** core: waits for a moderator's review. */
		public boolean pendingReview;
		/** tasks: the task's text, and what its owner added to it later. */
		public String description = "";
		public final List<String> moreDescriptions = new ArrayList<String>();
		/** tasks: the contact phone given when publishing. */
		public String mobile = "";
		/** tasks: the category's TaskType (1: the reward must be trusted; the task has a review step). */
		public int taskType;
		/** tasks: 0 published, 1 reward trusted, 2 drafts coming in, 3 a draft chosen, 4 delivered, 5 commented, 6 closed. */
		public int progress;
		/** tasks: URLs of the task's images and voice (store.putFile); voice "" when none. */
		public final List<String> images = new ArrayList<String>();
		public String voice = "";
		/** tasks: the users who handed in a draft. */
		public final List<String> joinedUserIds = new ArrayList<String>();
		// drafts: the review (AppTaskType): DraftApi.AUDIT_*, the moderator, the close reason and remark
		public int auditState;
		public String auditorId;
		public String closeWhy;
		public String closeMark;
		/** services: "yyyy-MM-dd HH:mm" (when it was published). */
		public String postDate = "";
	}

	public static class Serve {
		public String id;
		public String sellerId;
		public String title;
		/** core: the price in yuan. */
		public double money;
		/** core */
		public int categoryId;
		/** core: good ratings in percent. */
		public double goodRate;
		/** core: how many were sold. */
		public int sales;
		/** services: image URLs (join with the find-tasks helper's field). */
		public List<String> images = new ArrayList<String>();
		/** services: the HTML detail. */
		public String details = "";
	}

	private final Backend backend;
	public final JsonObject seed;
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final List<Task> tasks = new ArrayList<Task>();
	public final List<Serve> services = new ArrayList<Serve>();
	/** Uploaded and seeded files, served at /files/NAME. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** The last code "texted" to each phone. */
	public final Map<String, String> codes = new LinkedHashMap<String, String>();
	/** The update file app/android.txt: version, desc, apkurl. */
	public final Map<String, String> update = new LinkedHashMap<String, String>();
	private int nextId = 1;

	Store(Backend backend) {
		this.backend = backend;
		seed = JsonParser.parseReader(new InputStreamReader(
				Store.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	/** Keeps the bytes and gives the absolute URL that serves them. */
	public String putFile(String name, byte[] data) {
		files.put(name, data);
		return backend.url() + "files/" + name;
	}

	/** A new user of this phone with the MD5 password text the app sends. */
	public synchronized User addUser(String phone, String password) {
		User user = new User();
		user.id = newId();
		user.phone = phone;
		user.password = password;
		users.put(user.id, user);
		return user;
	}

	public User user(String id) {
		return id == null ? null : users.get(id);
	}

	public User userByPhone(String phone) {
		for (User user : users.values()) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	public Task task(String id) {
		for (Task task : tasks) {
			if (task.id.equals(id)) {
				return task;
			}
		}
		return null;
	}

	public Serve service(String id) {
		for (Serve serve : services) {
			if (serve.id.equals(id)) {
				return serve;
			}
		}
		return null;
	}

	// funds: a user's statement entry, bank card, pay order, message; feedback texts
	public static class Entry {
		public String id;
		public String userId;
		/** 1 other, 2 recharge, 3 withdrawal (as the app's PaymentsInfoActivity reads them). */
		public int typeId;
		public double amount;
		public double balance;
		public String content;
		public String state;
		public long time;
		public String platform;
		public String bankName;
		public String bankCard;
		public double fee;
	}

	public static class Card {
		public String id;
		public String userId;
		public String bankId;
		public String bank;
		public String imageUrl;
		public String number;
		public String branch;
		public String city;
		public String fullName;
		public boolean isDefault;
	}

	public static class Order {
		public String tn;
		public String userId;
		public double money;
		public String platform;
		public boolean paid;
	}

	public static class Message {
		public String id;
		public String userId;
		public String title;
		public String content;
		public long time;
		public boolean read;
	}

	public final List<Entry> entries = new ArrayList<Entry>();
	public final List<Card> cards = new ArrayList<Card>();
	public final List<Order> orders = new ArrayList<Order>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<String[]> feedback = new ArrayList<String[]>();

	/** Tells the user something (a new unread message); any area may call it. */
	public synchronized Message addMessage(User user, String title, String content) {
		Message message = new Message();
		message.id = newId();
		message.userId = user.id;
		message.title = title;
		message.content = content;
		message.time = System.currentTimeMillis();
		messages.add(message);
		return message;
	}

	/** Moves money into (amount > 0) or out of the user's balance and records it in the statement. */
	public synchronized Entry addEntry(User user, int typeId, double amount, String content, String state) {
		user.balance = Math.round((user.balance + amount) * 100) / 100.0;
		Entry entry = new Entry();
		entry.id = newId();
		entry.userId = user.id;
		entry.typeId = typeId;
		entry.amount = amount;
		entry.balance = user.balance;
		entry.content = content;
		entry.state = state;
		entry.time = System.currentTimeMillis();
		entries.add(entry);
		return entry;
	}
	/** drafts: the drafts handed in for tasks (AppDraftAdd). */
	public final List<DraftApi.Draft> drafts = new ArrayList<DraftApi.Draft>();
	/** services: tasks from their winner on, and service orders (Deal.objectType 1 and 2). */
	public final List<Deal> deals = new ArrayList<Deal>();
	/** services: the comments, each against the user it rates. */
	public final List<Comment> comments = new ArrayList<Comment>();

	/** A new order of the service by the buyer, in the buyer's and the seller's lists. */
	public synchronized Deal addOrder(Serve serve, User buyer) {
		Deal order = new Deal();
		order.objectType = 2;
		order.objectId = newId();
		order.serveId = serve.id;
		order.employerId = buyer.id;
		order.workerId = serve.sellerId;
		order.money = serve.money;
		order.postDate = ServiceApi.now();
		order.updateDate = order.postDate;
		deals.add(order);
		return order;
	}
}
