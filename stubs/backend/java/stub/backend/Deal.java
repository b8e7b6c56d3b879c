// Part of the stand-in for the app's backend, which can't be had here (see Backend).
package stub.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * services: what follows once a worker is chosen, for a task (objectType 1) or a service order (objectType 2): the money
 * held in trust, the files and remarks delivered, the payment, and who has commented. An order is a Deal from the buy on.
 */
public class Deal {

	/** One uploaded file: kept by the store and served at url; fileName is the unique name a download saves it under. */
	public static class Attachment {
		public String id;
		public String uploaderId;
		public String name;
		public String fileName;
		public String url;
	}

	/** One hand-in: the files uploaded since the last one, and a remark. */
	public static class Delivery {
		public String remark = "";
		public String postDate;
		public List<Attachment> files = new ArrayList<Attachment>();
	}

	public int objectType;
	/** The TaskId, or the OrderNo of an order. */
	public String objectId;
	/** The service of an order. */
	public String serveId;
	/** The publisher or the buyer. */
	public String employerId;
	/** The winner or the seller. */
	public String workerId;
	/** The price of an order (a task's reward is read from the task). */
	public double money;
	/** The money held in trust, paid to the worker on payment. */
	public double held;
	public boolean trusted;
	/** Uploaded but not yet handed in. */
	public List<Attachment> pending = new ArrayList<Attachment>();
	public List<Delivery> deliveries = new ArrayList<Delivery>();
	public boolean paid;
	public boolean employerCommented;
	public boolean workerCommented;
	public String postDate;
	public String updateDate;
}
