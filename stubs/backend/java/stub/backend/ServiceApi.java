package stub.backend;

/** The calls of service details, buying, comments, and the transactions of tasks and services. */
class ServiceApi {

	static void register(final Backend backend) {
		final Store store = backend.store;
	}
}
