// Part of the stand-in for the app's backend, which can't be had here (see Backend).
package stub.backend;

/** services: one comment, stored against the user it rates (and the service, for an order). */
public class Comment {
	public String id;
	public String raterId;
	public String ratedId;
	/** 1 task, 2 service order. */
	public int objectType;
	public String objectId;
	/** The service of an order, null for a task. */
	public String serveId;
	/** 1 rates the worker (witkey or seller), 2 rates the employer (publisher or buyer). */
	public int commentType;
	/** 1 good, 2 medium, 3 bad. */
	public int star;
	public String content;
	public double score1;
	public double score2;
	public double score3;
	public String postDate;
}
