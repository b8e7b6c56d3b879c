package stub.backend;

/** The calls of the start screens: the task list, the service market, the user center. */
class CoreApi {

	static void register(final Backend backend) {
		final Store store = backend.store;
	}
}
