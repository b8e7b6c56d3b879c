package stub.backend;

/** The calls of finding, publishing and reviewing tasks, and their drafts. */
class TaskApi {

	static void register(final Backend backend) {
		final Store store = backend.store;
	}
}
