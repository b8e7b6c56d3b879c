package stub.backend;

/** The calls of sign-in, registration, the account's security and profile. */
class AccountApi {

	static void register(final Backend backend) {
		final Store store = backend.store;
	}
}
