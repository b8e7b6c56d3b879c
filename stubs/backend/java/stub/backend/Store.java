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
		/** services: the money the user can spend (join with the funds helper's balance). */
		public double balance;
		/** services: MD5 text of the pay password as the app sends it, null when none (join with the account/funds field). */
		public String payPassword;
	}

	public static class Task {
		public String id;
		public String ownerId;
		public String title;
		/** services: the reward (join with the tasks helper's reward; read only through ServiceApi.taskMoney). */
		public double money;
		/** services: the reward is held in trust (join with the drafts helper's trusteeship; ServiceApi.taskTrusted). */
		public boolean trusted;
		/** services: a bidding task, whose price the participants quote (join with the transaction mode; ServiceApi.taskTender). */
		public boolean tender;
		/** services: "yyyy-MM-dd HH:mm" (join with the tasks helper's post date; ServiceApi.taskPostDate). */
		public String postDate = "";
		/** services: the user whose draft won (join with the drafts helper's choice; ServiceApi.taskWinner). */
		public String winnerId;
		/** services: the users who handed in drafts (join with the drafts helper's drafts; ServiceApi.taskJoiners). */
		public List<String> joinIds = new ArrayList<String>();
	}

	public static class Serve {
		public String id;
		public String sellerId;
		public String title;
		/** services: the price (join with the find-tasks helper's field). */
		public double money;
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

	/** services: tasks from their winner on, and service orders (Deal.objectType 1 and 2). */
	public final List<Deal> deals = new ArrayList<Deal>();
	/** services: the comments, each against the user it rates. */
	public final List<Comment> comments = new ArrayList<Comment>();
}
